/*
 * Hands out colours in two ways. getColor deals ARGB integers from a shuffled deck without
 * repeats, and getGcolors and getcolors pick a random index into two parallel hex-string arrays.
 * colors holds the cards still to deal and recycle holds the cards already dealt. When colors
 * empties, every recycled card moves back and is reshuffled, so each run of 20 calls returns each
 * of the 20 values once.
 */
package unnamed

import android.graphics.Color

import java.util.Arrays
import java.util.Collections
import java.util.Random
import java.util.Stack

class RandomColors {
    private val colors = Stack<Int>()
    private val recycle = Stack<Int>()
    private val mColors: Array<String>
    private val mColors2: Array<String>

    init{
        //Generate a deck
        recycle.addAll(
            Arrays.asList(
                0xFFF44336.toInt(),
                0xFFE91E63.toInt(),
                0xFF9C27B0.toInt(),
                0xFF673AB7.toInt(),
                0xFF3F51B5.toInt(),
                0xFF2196F3.toInt(),
                0xFF03A9F4.toInt(),
                0xFF00BCD4.toInt(),
                0xFF009688.toInt(),
                0xFF4CAF50.toInt(),
                0xFF8BC34A.toInt(),
                0xFFCDDC39.toInt(),
                0xFFFFEB3B.toInt(),
                0xFFFFC107.toInt(),
                0xFFFF9800.toInt(),
                0xFFFF5722.toInt(),
                0xFF795548.toInt(),
                0xFF9E9E9E.toInt(),
                0xFF607D8B.toInt(),
                0xFF333333.toInt()

            )
        )
        // mColors and mColors2 both hold 13 entries, so the same index is valid in both and pairs
        // one start string with one end string.
        mColors = arrayOf("#39add1", "#3079ab", "#c25975", "#e15258", "#f9845b", "#838cc7", "#7d669e", "#53bbb4", "#51b46d", "#e0ab18", "#637a91", "#f092b0", "#b7c0c7")
        mColors2 = arrayOf("#3079ab","#39add1","#e0ab18", "#637a91" , "#f092b0", "#b7c0c7", "#c25975" , "#51b46d", "#e15258", "#f9845b", "#838cc7","#7d669e", "#53bbb4")
    }


    fun getColor():Int {
        // The first call also lands here, because the deck starts entirely in recycle.
        if (colors.size == 0) {
            while (!recycle.isEmpty()) {
                colors.push(recycle.pop())
            }
            Collections.shuffle(colors)
        }
        val integer = colors.pop()
        // The dealt card goes back into recycle, so recycle again holds all 20 cards when colors
        // runs out.
        recycle.push(integer)

        return integer
    }



    fun getGcolors():Array<Int>{
        // nextInt returns 0 to 12, and index 2 pairs "#c25975" with "#e0ab18". The method returns
        // a one-element array that holds only this index.
        val colorPosition: Int = Random().nextInt(mColors.size)

        val startColor = mColors[colorPosition]
        val endColor = mColors2[colorPosition]

        val startInt = Color.parseColor(startColor)
        val endInt = Color.parseColor(endColor)

        return arrayOf(colorPosition)
    }
    fun getcolors():Array<Int>{
        // The bound comes from mColors2, but because the arrays are the same size, the index also
        // fits mColors.
        val colorPosition: Int = Random().nextInt(mColors2.size)

        val startColor = mColors[colorPosition]
        val endColor = mColors2[colorPosition]

        val startInt = Color.parseColor(startColor)
        val endInt = Color.parseColor(endColor)

        return arrayOf(colorPosition)
    }

}
