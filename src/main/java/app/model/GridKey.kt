/*
 * A key of row, column and cell that is equal only when all three match. The hash folds in row,
 * then cell, then column, each step multiplying by 31.
 */
package app.model

class GridKey(val row: Int, val column: Int, val cell: GridCell) {
    override fun equals(other: Any?): Boolean {
        return other is GridKey &&
                other.row == row &&
                other.column == column &&
                other.cell == cell
    }

    override fun hashCode(): Int {
        var result = row
        result = 31 * result + cell.hashCode()
        result = 31 * result + column
        return result
    }
}
