package com.draratro.drbd.rjs;

public final class R {
    private R() {}
}
