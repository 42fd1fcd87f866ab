/*
 * Holds the square module grid for one QR symbol and the drawing, masking and scoring steps the
 * encoder runs on it. Both arrays are row-major with index y*size+x. setModule writes a module and
 * flags it in functionMask in the same step. Every pattern drawn through it is then left alone by
 * applyMask and by data placement. getPenaltyScore only reads the grid, so a caller can apply a
 * mask, score it and apply it again to undo it.
 */
package app.network;

import kotlin.collections.CollectionsKt;

/**
 * Внутреннее состояние построения QR-кода: сетка модулей (modules) и маска служебных
 * ячеек (functionMask), которые не затрагиваются при наложении маски.
 */
public final class QrCode {

    public final int version;

    /** Количество модулей на сторону: version*4 + 17. */
    public final int size;

    /** Сами пиксели. */
    public final boolean[] modules;

    /** true для модулей, занятых служебными паттернами (функциональные области) — их не маскируем. */
    public final boolean[] functionMask;

    /**
     * Последовательность, похожая на паттерн поиска, и её зеркальный вариант — для штрафа
     * за такие последовательности в getPenaltyScore().
     */
    public static final boolean[] FINDER_PATTERN = new boolean[] {
        true, false, true, true, true, false, true, false, false, false, false,
    };
    /**
     * Both arrays have 11 entries: a seven-module dark-light pattern with four light modules after
     * it, or before it in the reversed copy.
     */
    public static final boolean[] FINDER_PATTERN_REVERSED = new boolean[] {
        false, false, false, false, true, false, true, true, true, false, true,
    };

    public QrCode(int version) {
        // For example, version 1 gives 21 modules per side and version 6 gives 41.
        size = version * 4 + 17;
        // New arrays start all false, so every module begins light and no cell is reserved.
        modules = new boolean[size * size];
        functionMask = new boolean[size * size];
        this.version = version;
    }

    /** (((n >>> i) & 1) != 0) */
    public static final boolean getBit(int n, int i) {
        // For example, getBit(6, 1) is true and getBit(6, 0) is false.
        return ((n >>> i) & 1) != 0;
    }

    /**
     * Inverting is an XOR, so applying the same mask twice restores the grid. Any mask value other
     * than 0 to 6 falls into the default formula.
     */
    public void applyMask(int mask) {
        for (int y = 0; y < this.size; y++) {
            for (int x = 0; x < this.size; x++) {
                boolean invert;
                switch (mask) {
                    case 0: invert = (x + y) % 2 == 0; break;
                    case 1: invert = y % 2 == 0; break;
                    case 2: invert = x % 3 == 0; break;
                    case 3: invert = (x + y) % 3 == 0; break;
                    case 4: invert = (x / 3 + y / 2) % 2 == 0; break;
                    case 5: invert = x * y % 2 + x * y % 3 == 0; break;
                    case 6: invert = (x * y % 2 + x * y % 3) % 2 == 0; break;
                    default: invert = ((x + y) % 2 + x * y % 3) % 2 == 0; break;
                }
                // Reserved cells are skipped, so finder, timing and format modules keep their
                // drawn colours.
                if (invert && !this.functionMask[y * this.size + x]) {
                    this.modules[y * this.size + x] = !this.modules[y * this.size + x];
                }
            }
        }
    }

    /** Рисует квадрат 9x9 с центром в (x, y): светлые кольца на расстоянии 2 и 4, остальное тёмное. */
    public void drawAlignmentPattern(int x, int y) {
        for (int y_ = -4; y_ < 5; y_++) {
            for (int x_ = -4; x_ < 5; x_++) {
                int x2 = x_ + x;
                int y2 = y_ + y;
                // Cells outside the grid are clipped. A centre at (3, 3) therefore keeps only the
                // parts of the outer rings that lie inside.
                if (x2 >= 0 && x2 < this.size && y2 >= 0 && y2 < this.size) {
                    int max = Math.max(Math.abs(x_), Math.abs(y_));
                    // Chebyshev distances 0, 1 and 3 come out dark, and 2 and 4 come out light.
                    setModule(x2, y2, max != 2 && max != 4);
                }
            }
        }
    }

    /** Рисует 15 бит формата (данные + BCH-остаток, XOR 0x5412) в обе копии блока формата. */
    public void drawFormatBits(int data) {
        int rem = data;
        for (int i = 0; i < 10; i++) {
            // Ten shift-and-XOR rounds with 1335 leave a 10-bit remainder, which is placed below
            // the data bits in the next step.
            rem = (rem >>> 9) * 1335 ^ (rem << 1);
        }
        int bits = ((data << 10) | rem) ^ 21522;
        int bit = 0;
        // The first copy runs down column 8, rows 0 to 5. Bit 6 then jumps to row 7 so that row 6
        // is left free.
        while (bit < 6) {
            setModule(8, bit, getBit(bits, bit));
            bit++;
        }
        setModule(8, 7, getBit(bits, 6));
        setModule(8, 8, getBit(bits, 7));
        setModule(7, 8, getBit(bits, 8));
        for (int i = 9; i < 15; i++) {
            setModule(14 - i, 8, getBit(bits, i));
        }
        for (int i = 0; i < 8; i++) {
            // The second copy puts bits 0 to 7 along row 8 from the right edge leftwards, and bits
            // 8 to 14 down column 8 near the bottom.
            setModule((this.size - 1) - i, 8, getBit(bits, i));
        }
        for (int i = 8; i < 15; i++) {
            setModule(8, (this.size - 15) + i, getBit(bits, i));
        }
        // The module at (8, size-8) is always set dark and reserved, whatever the data.
        setModule(8, this.size - 8, true);
    }

    public int getPenaltyScore() {
        int result = 0;
        // true reads row i (index i*size+j) and false reads column i, so every line is scored in
        // both directions.
        for (Object dir : CollectionsKt.listOf(new Boolean[] {Boolean.TRUE, Boolean.FALSE})) {
            boolean rotated = (Boolean) dir;
            for (int i = 0; i < this.size; i++) {
                boolean[] runHistory = new boolean[this.size];
                for (int j = 0; j < this.size; j++) {
                    runHistory[j] = rotated
                            ? this.modules[i * this.size + j]
                            : this.modules[j * this.size + i];
                }
                boolean color = false;
                int runX = 0;
                for (int pos = 0; pos < this.size; pos++) {
                    // A run restarts at the first position and at every colour change.
                    if (pos <= 0 || runHistory[pos] != color) {
                        color = runHistory[pos];
                        runX = 1;
                    } else {
                        runX++;
                        // A run of 5 adds 3 and each further module adds 1. For example, a run of
                        // 7 adds 3+1+1 = 5.
                        if (runX == 5) {
                            result += 3;
                        } else if (runX > 5) {
                            result++;
                        }
                    }
                }
                // Windows start at -4 so the pattern may overhang the edge. Positions off the grid
                // count as light.
                int start = -4;
                while (start < this.size) {
                    boolean allInsidePatternMatches = true;
                    for (int j = 0; j < 11; j++) {
                        int x = start + j;
                        if ((x >= 0 && x < this.size ? runHistory[x] : false)
                                != FINDER_PATTERN[j]) {
                            allInsidePatternMatches = false;
                        }
                    }
                    boolean allInsidePatternReversed = true;
                    for (int k = 0; k < 11; k++) {
                        int x2 = start + k;
                        if ((x2 >= 0 && x2 < this.size ? runHistory[x2] : false)
                                != FINDER_PATTERN_REVERSED[k]) {
                            allInsidePatternReversed = false;
                        }
                    }
                    // Each 11-module window matching either orientation adds 40.
                    if (allInsidePatternMatches || allInsidePatternReversed) {
                        result += 40;
                    }
                    start++;
                }
            }
        }
        // Overlapping 2x2 same-colour blocks are each counted. A 3x2 solid area therefore adds 6.
        for (int y = 0; y < this.size - 1; y++) {
            for (int x = 0; x < this.size - 1; x++) {
                int offset = y * this.size;
                boolean color2 = this.modules[offset + x];
                if (color2 == this.modules[offset + x + 1]
                        && color2 == this.modules[((y + 1) * this.size) + x]
                        && color2 == this.modules[((y + 1) * this.size) + x + 1]) {
                    result += 3;
                }
            }
        }
        int dark = 0;
        boolean[] grid = this.modules;
        for (boolean module : grid) {
            if (module) {
                dark++;
            }
        }
        int total = this.size * this.size;
        // The dark-share penalty is 10*(ceil(|20*dark - 10*total| / total) - 1). For total 441 and
        // dark 300 this is ceil(1590/441) - 1 = 3, giving 30. For dark 220 it gives 0.
        return result + (((((Math.abs((dark * 20) - (total * 10)) + total) - 1) / total) - 1) * 10);
    }

    /**
     * There is no bounds check, so callers must pass 0 <= x, y < size.
     */
    public void setModule(int x, int y, boolean dark) {
        this.modules[(y * this.size) + x] = dark;
        this.functionMask[(y * this.size) + x] = true;
    }
}
