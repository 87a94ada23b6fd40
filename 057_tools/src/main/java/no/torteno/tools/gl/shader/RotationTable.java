/*
 * Builds a 256-entry lookup that covers every on/off pattern of a cube's eight corners. Each
 * pattern is matched to one of SliceBuilder's base cases, together with the corner permutation
 * that maps it there. Up to twenty-four corner orderings are tried per pattern. The first ordering
 * that turns the pattern into one of the first 23 BASE_CASES is kept.
 */
package no.torteno.tools.gl.shader;

class RotationTable {
    final RotationEntry[] entries = new RotationEntry[256];
    private final int[][] rotations;

    RotationTable() {
        for (int i = 0; i < 256; i++)
            entries[i] = new RotationEntry();

        // corner bit masks for each of the 24 cube rotations
        int[][] masks = new int[24][8];

        masks[0] = new int[]{0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80};
        masks[1] = new int[]{0x0020, 0x0010, 0x0080, 0x0040, 0x0002, 0x0001, 0x0008, 0x0004};
        masks[2] = new int[]{0x0002, 0x0001, 0x0010, 0x0020, 0x0004, 0x0008, 0x0080, 0x0040};
        masks[3] = new int[]{0x0008, 0x0004, 0x0040, 0x0080, 0x0001, 0x0002, 0x0020, 0x0010};
        masks[4] = new int[]{0x0010, 0x0001, 0x0008, 0x0080, 0x0020, 0x0002, 0x0004, 0x0040};
        masks[5] = new int[]{0x0002, 0x0020, 0x0040, 0x0004, 0x0001, 0x0010, 0x0080, 0x0008};

        // Fills masks 6-23 from the six given ones. Each step shifts both four-entry halves by one
        // place, so masks[6] becomes {0x2, 0x4, 0x8, 0x1, 0x20, 0x40, 0x80, 0x10}.
        for (int i = 1; i < 4; i++)
            for (int j = 0; j < 6; j++)
                for (int k = 0; k < 4; k++) {
                    masks[i * 6 + j][k] = masks[(i - 1) * 6 + j][(k + 1) % 4];
                    masks[i * 6 + j][(k + 4)] = masks[(i - 1) * 6 + j][((k + 1) % 4) + 4];
                }

        // maps a single-bit mask to its bit position
        int[] bitIndex = new int[129];
        // The array has 129 slots so that the largest mask, 0x80 = 128, is a valid index.
        bitIndex[0x0001] = 0;
        bitIndex[0x0002] = 1;
        bitIndex[0x0004] = 2;
        bitIndex[0x0008] = 3;
        bitIndex[0x0010] = 4;
        bitIndex[0x0020] = 5;
        bitIndex[0x0040] = 6;
        bitIndex[0x0080] = 7;

        rotations = new int[24][8];
        for (int i = 0; i < 24; i++)
            for (int j = 0; j < 8; j++) {
                // rotations holds corner indices rather than masks. For example, rotations[1] is
                // {5, 4, 7, 6, 1, 0, 3, 2}.
                rotations[i][j] = bitIndex[masks[i][j]];
            }
        for (int i = 0; i < 256; i++)
            for (int rot = 0; rot < 24; rot++) {
                boolean found = false;
                // Bit n of pattern is set when corner mask masks[rot][n] is set in i. For i = 1
                // and rot = 1, masks[1][5] is 0x1, so pattern is 32.
                int pattern =
                        (((i & masks[rot][0]) != 0) ? 1 : 0) |
                        (((i & masks[rot][1]) != 0) ? 2 : 0) |
                        (((i & masks[rot][2]) != 0) ? 4 : 0) |
                        (((i & masks[rot][3]) != 0) ? 8 : 0) |
                        (((i & masks[rot][4]) != 0) ? 16 : 0) |
                        (((i & masks[rot][5]) != 0) ? 32 : 0) |
                        (((i & masks[rot][6]) != 0) ? 64 : 0) |
                        (((i & masks[rot][7]) != 0) ? 128 : 0);
                for (int caseIndex = 0; caseIndex < 23; caseIndex++)
                    if (pattern == SliceBuilder.BASE_CASES[caseIndex]) {
                        // rotationIndex receives the matched case index, not the rotation number;
                        // the rotation survives only as the permutation.
                        entries[i].rotationIndex = caseIndex;
                        entries[i].permutation = rotations[rot];
                        found = true;
                        break;
                    }
                // If no rotation matches, the entry keeps its default rotationIndex of 0 and a
                // null permutation.
                if (found)
                    break;
            }

    }

}
