package app.model

/**
 * One cell of a grid, the third part of a GridKey beside its row and column. Nothing in the app
 * reads anything from a cell, so it has no members and two cells are equal only when they are
 * the same object.
 */
class GridCell
