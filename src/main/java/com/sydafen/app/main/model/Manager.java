/*
 * Principal role that can be copied: clone returns the copy super.clone makes, cast to Manager.
 */
package com.sydafen.app.main.model;

import java.io.Serializable;

/**
 * 园长（学校管理者）身份
 */
public class Manager extends RoleHolder implements Serializable, Cloneable {

    @Override
    public Manager clone() {
        try {
            return (Manager) super.clone();
        } catch (CloneNotSupportedException e) {
            // Wraps the checked exception so that clone declares none.
            throw new RuntimeException(e);
        }
    }
}
