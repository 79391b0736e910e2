/*
 * Four list layouts: linear vertical, linear horizontal, grid and history.
 */
package ru.taldatia.creditmaster2.Enum;

public enum RecyclerViewType {
    LINEAR_VERTICAL,
    LINEAR_HORIZONTAL,
    GRID,
    HISTORY
}
