/*
 * Holds one chained entry of DoubleArrayMap: the key and subkey pair, its value array and the link
 * to the next node in the same bucket.
 */
package com.bridalix.probe.client;

/**
 * One entry in a bucket list of a DoubleArrayMap.
 */
class HashNode {
    /**
     * The key
     */
    int key;

    /**
     * The subkey
     */
    int subKey;

    /**
     * The data
     */
    double[] values;

    /**
     * The next node (or null if last)
     */
    HashNode next;
    
    // reference to the containing map
    private final DoubleArrayMap owner;
    
    HashNode(DoubleArrayMap map) {
        owner = map;
    }
}
// eof
