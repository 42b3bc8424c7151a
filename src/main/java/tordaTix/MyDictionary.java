/*
 * Maps String keys to Entry values in a fixed-capacity array searched linearly, keeping insertion
 * order so get(int) returns the k-th added entry.
 */
package tordaTix;

import java.io.Serializable;

import lqnModel.Entry;

public class MyDictionary implements Serializable {
    int length = 0;
    int max;

    Element[] array;
    
    MyDictionary(int capacity) {
        max = capacity;
        array = new Element[max];
    }

    public int size() {
        return length;
    }
    
    public Entry get(String key) {

        for (int i=0;i<length;i++) {

            if (array[i].key.equals(key)) {
                return array[i].value;
            }
        }

        return null;
    }

    public Entry get(int k) {

        if (k<length) {
            return array[k].value;
        }

        return null;
    }
    
    public Entry put(String key, Entry value) {

        int i=0;
        Entry retour = null;
        while ((i<length)&&(retour == null)) {
            if (array[i].key.equals(key)) {
                retour = array[i].value;
            }
            i++;
        } 
        
        // i was incremented past the match, so the match sits at i-1 and the old value is
        // returned. A new key is appended and its own value returned; with the array full, null is
        // returned and nothing is stored.
        if (retour != null) {
            array[i-1] = new Element(key, value);
        }
        
        else if (length < max) {
            array[length++] = new Element(key, value);
            retour = value;
        }
        
        else {
            retour = null;
        }

        return retour;
        
    }
    
}
