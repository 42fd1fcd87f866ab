/*
 * Tests QR output by decoding it inside the test instead of trusting the encoder. read checks the
 * fixed patterns and format bits, walks the data modules in zigzag order, verifies each
 * Reed-Solomon block and returns the byte-mode text. It reads back both the bitmap from
 * activationQr and the module grid from QrDataBlock.encodeQrCode. The test also checks that a
 * longer text selects version 6 and that text beyond capacity is refused.
 */
package app.network

import android.graphics.Color
import com.elrizo.tv.ui.settings.activationQr
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrCodeTest {

    // Reads the symbol back as a scanner would: finder, timing and format patterns, then the
    // unmasked codewords, whose Reed-Solomon syndromes must be zero, and the byte-mode text.
    private fun read(dark: (Int, Int) -> Boolean, n: Int): String {
        // Each finder is a 7 by 7 square centred three modules in from its corner, dark everywhere
        // except the ring at distance 2: offset (2, 0) is light, (3, 1) is dark.
        for ((cx, cy) in listOf(3 to 3, n - 4 to 3, 3 to n - 4)) for (dy in -3..3) for (dx in -3..3)
            assertEquals(maxOf(abs(dx), abs(dy)) != 2, dark(cx + dx, cy + dy))
        // The timing row and column at index 6 alternate between the finders, dark on even
        // indices.
        for (i in 8 until n - 8) assertEquals(listOf(i % 2 == 0, i % 2 == 0), listOf(dark(i, 6), dark(6, i)))
        // This is the first copy of the 15 format bits, read around the top-left finder and
        // skipping the timing modules at (8, 6) and (6, 8).
        val first = (0..5).map { dark(8, it) } + listOf(dark(8, 7), dark(8, 8), dark(7, 8)) + (9..14).map { dark(14 - it, 8) }
        // The second copy, split between the top-right and bottom-left corners, must match the
        // first bit for bit.
        assertEquals(first, (0..7).map { dark(n - 1 - it, 8) } + (8..14).map { dark(8, n - 15 + it) })
        val format = first.foldIndexed(0) { i, acc, b -> if (b) acc or (1 shl i) else acc } xor 0x5412
        var rem = format
        // This is polynomial long division by 0x537 over GF(2); a valid 15-bit word leaves a zero
        // remainder.
        for (i in 14 downTo 10) if (rem shr i and 1 != 0) rem = rem xor (0x537 shl (i - 10))
        assertEquals(listOf(0, 0), listOf(rem, format shr 13)) // a BCH code word, level M
        val maskFormulas = listOf<(Int, Int) -> Boolean>({ x, y -> (x + y) % 2 == 0 }, { _, y -> y % 2 == 0 }, { x, _ -> x % 3 == 0 },
            { x, y -> (x + y) % 3 == 0 }, { x, y -> (x / 3 + y / 2) % 2 == 0 }, { x, y -> x * y % 2 + x * y % 3 == 0 },
            { x, y -> (x * y % 2 + x * y % 3) % 2 == 0 }, { x, y -> ((x + y) % 2 + x * y % 3) % 2 == 0 })
        // Bits 10 to 12 of the format word select one of the eight mask formulas.
        val mask = maskFormulas[format shr 10 and 7]
        // The side length is 17 plus 4 per version, so n = 29 gives version 3 and n = 41 gives
        // version 6.
        val version = (n - 17) / 4
        // Function modules carry no data: the timing lines, the three finder and format areas, and
        // from version 2 one alignment pattern centred 7 modules in from the bottom-right corner.
        fun function(x: Int, y: Int) = x == 6 || y == 6 || (x < 9 && y < 9) || (x >= n - 8 && y < 9) || (x < 9 && y >= n - 8) ||
            (version >= 2 && abs(x - (n - 7)) <= 2 && abs(y - (n - 7)) <= 2)
        val bits = ArrayList<Boolean>()
        // Data is read in two-module-wide columns, starting at the right edge and moving left.
        var right = n - 1
        while (right >= 1) {
            // Column 6 is the vertical timing line, so the pass jumps to 5 and every later pair
            // shifts by one.
            if (right == 6) right = 5
            for (v in 0 until n) for (j in 0..1) {
                val x = right - j
                // Direction alternates per pair: upward when (right + 1) and 2 is 0, which holds
                // at right = n - 1 because n is odd, then downward on the next pair.
                val y = if ((right + 1) and 2 == 0) n - 1 - v else v
                // Each data module gives one bit, its colour xored with the mask.
                if (!function(x, y)) bits += dark(x, y) != mask(x, y)
            }
            right -= 2
        }
        // Bits are packed most significant first; leftover remainder bits are dropped by the
        // integer division.
        val codewords = (0 until bits.size / 8).map { c -> (0..7).fold(0) { acc, b -> acc shl 1 or (if (bits[c * 8 + b]) 1 else 0) } }
        val blocks = QrDataBlock.BLOCK_COUNTS[version]
        val ecc = QrDataBlock.ECC_CODEWORDS[version]
        val dataLength = codewords.size / blocks - ecc // the blocks are of one length up to version 6
        // Codewords are interleaved, so block b takes every blocks-th codeword starting at b,
        // first in the data section and then in the ECC section. With 4 blocks, block 1 takes data
        // codewords 1, 5, 9 and so on.
        val block = { b: Int -> (0 until dataLength).map { codewords[it * blocks + b] } + (0 until ecc).map { codewords[(dataLength + it) * blocks + b] } }
        // This multiplies in GF(256) by shift and add, reducing by 0x11D whenever the shifted
        // value passes eight bits.
        fun mul(a: Int, b: Int): Int = if (b == 0) 0 else (if (b and 1 != 0) a else 0) xor mul(if (a and 0x80 != 0) (a shl 1) xor 0x11D else a shl 1, b shr 1)
        var root = 1
        repeat(ecc) {
            // The fold is Horner's rule, evaluating the block at the current root; every block
            // must give 0 for each of the ecc roots 1, 2, 4 and so on.
            for (b in 0 until blocks) assertEquals(listOf(0), listOf(block(b).fold(0) { s, c -> mul(s, root) xor c }))
            root = mul(root, 2)
        }
        // The data codewords are taken in block order; the ECC codewords are dropped.
        val data = (0 until blocks).flatMap { block(it).take(dataLength) }
        assertEquals(4, data[0] shr 4) // byte mode
        // After the 4-bit mode, the 8-bit length spans the low nibble of the first codeword and
        // the high nibble of the second.
        val length = (data[0] and 15) shl 4 or (data[1] shr 4)
        // The 4-bit offset makes each text byte straddle two codewords. Kotlin's String(ByteArray)
        // decodes UTF-8, so the non-ASCII letters come back intact.
        return String((0 until length).map { (((data[it + 1] and 15) shl 4) or (data[it + 2] shr 4)).toByte() }.toByteArray())
    }

    @Test
    fun activationPageDrawsAsAQrCodeThatReadsBack() {
        // ResponseParser's default activation page, as PremiumActivity draws it; then a text that needs four blocks.
        val page = "https://www.tvapp.example/activate"
        // The bitmap is drawn at 3 pixels per module with a 4-module margin on each side, hence n
        // = width / 3 - 8.
        val bitmap = activationQr(page, scale = 3)
        val n = bitmap.width / 3 - 8
        assertEquals(29, n)
        // This samples the centre pixel of each module, shifted past the margin.
        assertEquals(page, read({ x, y -> bitmap.getPixel((x + 4) * 3 + 1, (y + 4) * 3 + 1) == Color.BLACK }, n))
        // The repeated pair holds a letter that takes two bytes in UTF-8, which raises the byte
        // count enough to reach version 6.
        val long = "https://www.tvapp.example/activate?code=" + "ÄB".repeat(16)
        val qr = QrDataBlock.encodeQrCode(long)
        assertEquals(6, qr.version)
        // The grid is a flat row-major array, indexed y * 41 + x for version 6.
        assertEquals(long, read({ x, y -> qr.dataBits[y * 41 + x] }, 41))
        // A one-character change must alter the modules.
        assertNotEquals(QrDataBlock.encodeQrCode(page + "?").dataBits.toList(), QrDataBlock.encodeQrCode(page).dataBits.toList())
        // Nineteen more bytes exceed what the encoder supports, so it throws
        // IllegalArgumentException instead of returning a symbol.
        assertThrows(IllegalArgumentException::class.java) { QrDataBlock.encodeQrCode(long + "x".repeat(19)) }
    }
}
