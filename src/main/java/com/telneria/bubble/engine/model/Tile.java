package com.telneria.bubble.engine.model;

/**
 * One cell of the board: its bubble colour (1 to 4, 0 when empty) and its place.
 */
public class Tile {

	public int color;
	public final int row;
	public final int col;

	public Tile(int row, int col, int color){
		this.row = row;
		this.col = col;
		this.color = color;
	}
}
