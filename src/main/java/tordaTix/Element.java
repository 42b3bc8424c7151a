package tordaTix;

import java.io.Serializable;

import lqnModel.Entry;

/**
 * One key and Entry pair of a MyDictionary.
 */
public class Element implements Serializable {
  String key;
  Entry value;

  Element(String key, Entry value) {
    this.key = key;
    this.value = value;
  }
}
