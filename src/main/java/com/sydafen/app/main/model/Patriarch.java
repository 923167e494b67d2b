/*
 * Parent record that holds an Actor and a list of SrGuardian links, with roles inherited from
 * RoleHolder; clone copies the guardian list deeply and carries the other fields over as they are.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Patriarch extends RoleHolder implements Serializable ,Cloneable{
    private Actor actor;
    private  List<SrGuardian> guardians = new ArrayList<>();

    public List<SrGuardian> getGuardienList() {
        return guardians;
    }

    public void setGuardienList(List<SrGuardian> guardienList) {
        this.guardians = guardienList;
    }


    /**
     * Object.clone copies fields shallowly, so the copy shares the actor and the inherited roles
     * list; only guardians gets a fresh list filled with each SrGuardian's clone.
     */
    @Override
    public Patriarch clone() {
        try {
            Patriarch copy = (Patriarch) super.clone();
            copy.guardians = new ArrayList<>();
            for (SrGuardian guardian : guardians) {
                copy.guardians.add(guardian.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }
}
