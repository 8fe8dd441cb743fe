/*
 * Package-private interface for items that each report one int key.
 */
package com.evtera;

interface SortableItem
{
    int key();
}
