/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the data type
 * of calls whose answer carries no data. Written from the app's callers.
 */
package com.app.tanklib.model;

public class NullModel {
}
