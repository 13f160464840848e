/*
 * Holds one maze grid cell: its column, row and wall bitmask.
 */
package com.valbevex.labirint;

public class Cell {
	int x;
	int y;
	int type;
	int locked;
	int connect;

	Cell() {}
}
