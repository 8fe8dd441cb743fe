/*
 * Package-private interface whose implementations provide a no-argument void sort method.
 */
package com.evtera;

interface SortableList
{
    void sort();
}
