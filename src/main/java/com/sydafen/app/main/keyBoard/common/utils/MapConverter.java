/*
 * Turns a map from emoticon text to integer values into a list of EmoticonEntity objects, one per
 * entry, in the map's iteration order.
 */
package com.sydafen.app.main.keyBoard.common.utils;

import com.sydafen.app.main.keyBoard.base.data.EmoticonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapConverter {
    public static ArrayList<EmoticonEntity> toDataList(HashMap<String, Integer> maps){
        Set<Map.Entry<String, Integer>> entries = maps.entrySet();
        ArrayList<EmoticonEntity> arrayList = null;
        Iterator<Map.Entry<String, Integer>> iterator = entries.iterator();
        // An empty map yields null rather than an empty list, so callers must check for null.
        if( iterator.hasNext() ) {
             arrayList = new ArrayList<>();
            while(iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                EmoticonEntity entity = new EmoticonEntity();
                entity.setContent(entry.getKey());
                // The integer is stored as its decimal string, e.g. 42 becomes "42".
                entity.setIconUri(entry.getValue() + "");
                arrayList.add(entity);
            }
        }
        return arrayList;
    }
}
