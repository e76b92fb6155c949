/*
 * Maps a pair of ints to a double array using a chained hash table whose bucket is chosen from the
 * difference of key and subkey. put either replaces the array of an existing pair or links a new
 * node at the head of its bucket, and once the entry count reaches the bucket count it grows the
 * table to 2n+1 buckets, rehashes every node and retries the put. Entries are never removed, null
 * arrays are never stored, and get returns null only when a pair is absent.
 */
package com.bridalix.probe.client;

/**
 * DoubleArrayMap is a class that maps two integers to an array of doubles, as a key-subkey
 * pair.
 */
public class DoubleArrayMap {


    /**
     * Hash table buckets.
     */
    private HashNode[] buckets;

    /**
     * Number of entries in the map.
     */    
    private int count;
    
    // reference to the containing ChartProbe 
    private final ChartProbe source;
    
    /**
     * Create a new DoubleArrayMap. 
     * @param source the containing ChartProbe
     */
    public DoubleArrayMap(ChartProbe source) {
        this(source, 101);
    }

    /**
     * Create a new DoubleArrayMap. 
     * @param source the containing ChartProbe
     * @param size initial size of the map
     */
    public DoubleArrayMap(ChartProbe source, int size) {
        this.source = source;
        // The table never starts with fewer than 101 buckets, whatever size is passed, so a zero
        // or negative size still gives a working table.
        buckets = new HashNode[Math.max(101,size)];
    }

    /**
     * Put the data set into the map. 
     * @param key the hash key (the first part of the key-subkey pair)
     * @param subKey the hash subkey (the second part of the key-subkey pair)
     * @param values the data values
     */
    public final void put(int key, int subKey, double[] values) {
        if (values == null) {
            return;
        }

        // calculate bucket
        int bucket = (((key - subKey) & 0x7fffffff) % buckets.length);

        // browse nodes in the bucket
        HashNode node = buckets[bucket];
        while (node != null) {

            // key match - override old value
            if (node.key == key && node.subKey == subKey) {
                // The caller's array is stored by reference, so a later change to that array shows
                // up through get.
                node.values = values;
                return; 
            }
            node = node.next;
        }
        // put the new node into this bucket

        // if full - grow
        if (count >= buckets.length) {
            // Entries reach the bucket count at a load of one per bucket. The retry is needed
            // because the bucket above was computed for the old table length, and after growth the
            // retry finds free room and adds the node.
            grow();
            put(key, subKey, values);
        }
        // add new node 
        else {
            node = new HashNode(this);
            node.key = key;
            node.subKey = subKey;
            node.values = values;

            // put node as first element in the bucket's list
            node.next = buckets[bucket];
            buckets[bucket] = node;
            // The count rises only for new pairs; a replaced value leaves it unchanged.
            count++;
        }
    }

    /**
     * Return the data values mapped to this key-value pair, or null if not found. 
     * @param key the key
     * @param subKey the subkey
     * @return the values mapped to this key
     */
    public final double[] get(int key, int subKey) {

        // calculate bucket
        int bucket = (((key - subKey) & 0x7fffffff) % buckets.length);
        
        // browse nodes in the bucket
        HashNode node = buckets[bucket];
        while (node != null) {

            // match found - return it
            if (node.key == key && node.subKey == subKey) {
                return node.values;
            }
            node = node.next;
        }

        // nothing found
        return null;
    }

    /**
     * Increase the size of the hashmap.
     */
    private void grow() {

        // create new buckets big enough
        int size = buckets.length;
        // Growth goes 101, 203, 407 and so on, which keeps the length odd.
        HashNode[] nodes = 
            new HashNode[(size * 2) + 1];

        // rehash all old keys into new buckets, starting with the last bucket
        int bucket = size;
        HashNode node = null;
        while (bucket > 0) {
            bucket--;
            node = buckets[bucket];
            while (node != null) {
                HashNode newNode = node;
                node = node.next;
                // Nodes are relinked rather than copied, and the hash must match the one in put
                // and get or later lookups would miss them; the order inside each bucket comes out
                // reversed, which lookups do not depend on.
                int hash = (((newNode.key - newNode.subKey) & 0x7fffffff) % nodes.length);
                newNode.next = nodes[hash];
                nodes[hash] = newNode;
            }
        }

        // replace the old array
        buckets = nodes;
    }


}
// eof
