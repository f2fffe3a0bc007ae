package com.solsatra.android.GAND.GloftMOUN.S800x480;

/**
 * Shortest path on a grid of cells, moving to the 4 neighbours (breadth-first search). The path
 * is kept goal first: node 0 is the goal and node getPathLength() the start cell.
 */
public final class PathFinder {
    private int cols;
    private int rows;
    private byte[] grid;
    private int[] path;
    private int length = -1;

    /**
     * grid holds one byte a cell, row by row, 0 for open; null leaves every cell open. The last
     * four values are not used.
     */
    void init(int cols, int rows, byte[] grid, int unusedA, int unusedB, int unusedC, int unusedD) {
        this.cols = cols;
        this.rows = rows;
        this.grid = grid;
    }

    /** Searches from the start cell to the goal cell; the start direction is not used. */
    void setEndpoints(int startX, int startY, int direction, int goalX, int goalY) {
        int start = startY * cols + startX;
        int goal = goalY * cols + goalX;
        int[] from = new int[cols * rows];
        java.util.Arrays.fill(from, -1);
        int[] queue = new int[cols * rows];
        int head = 0;
        int tail = 0;
        from[start] = start;
        queue[tail++] = start;
        while (head < tail && from[goal] < 0) {
            int cell = queue[head++];
            int x = cell % cols;
            int y = cell / cols;
            for (int k = 0; k < 4; k++) {
                int nx = x + (k == 0 ? 1 : k == 1 ? -1 : 0);
                int ny = y + (k == 2 ? 1 : k == 3 ? -1 : 0);
                int next = ny * cols + nx;
                if (nx < 0 || ny < 0 || nx >= cols || ny >= rows || from[next] >= 0 || grid != null && grid[next] != 0) continue;
                from[next] = cell;
                queue[tail++] = next;
            }
        }
        length = -1;
        if (from[goal] < 0) return;
        // The queue is done with, so it takes the path, walked back from the goal.
        path = queue;
        int n = 0;
        for (int cell = goal; cell != start; cell = from[cell]) path[n++] = cell;
        path[n] = start;
        length = n;
    }

    /** Moves from the start to the goal, -1 when no path was found. */
    int getPathLength() {
        return length;
    }

    int getPathX(int i) {
        return path[i] % cols;
    }

    int getPathY(int i) {
        return path[i] / cols;
    }
}
