/*
 * Keeps one step number per nesting depth, using even CFI numbers: a child starts at 2 and each
 * later sibling adds 2. Whether the last call was startTag decides whether the next call goes
 * deeper or back up.
 */
package com.draratro.drbd.epubreader2.opf

import logging.Logger

/**
 * StackingCounterImpl
 * <p>
 * Internal class for keeping hierarchic stacks.
 */
internal class StackingCounterImpl: IStackingCounter {
    private var stepLevel = 0
    private lateinit var steps: ArrayList<Int>
    private var bOpen = false

    init {
        clear()
    }

    override fun clear() {
        steps = ArrayList()
        stepLevel = 0
        bOpen = false
    }

    override fun startTag() {
        // A start after a start opens a child. After a clear, head gives /2 and meta gives /2/2;
        // once meta and head close, body gives /4.
        if (bOpen) {
            stepLevel += 1
            if (stepLevel < steps.size) steps[stepLevel] = 2 else steps.add(2)
        } else {
            if (stepLevel < steps.size) steps[stepLevel] += 2 else steps.add(2)
        }

        bOpen = true

        Logger.debug("startTag %s", cfiStep)
    }


    override fun endTag() {
        // An end after an end closes the parent, so the level goes up one.
        if (!bOpen) {
            stepLevel -= 1
        }

        bOpen = false

        Logger.debug("endTag %s", cfiStep)
    }

    override val cfiStep: String
        get() {
            val sb = StringBuilder()
            for (i in 0 .. stepLevel) {
                sb.append("/")
                sb.append(steps[i])
            }
            return sb.toString()
        }
}
