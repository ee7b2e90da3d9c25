package com.draratro.drbd.epubreader2.opf;

public interface ICfi {

    /**
     * ステップごとに数値の大小を比較していき、大小の判定ができたらその結果を、最終的にすべてのステップで等しければステップの数の比較結果を返す
     * @param o
     * @return 自身が o と同じ場合 0、 自身が o より小さい場合に -1, 自身が o より大きい場合に 1
     */
    int compareTo(ICfi o);

    /**
     * Returns -1 for an index at or past stepCounts().
     */
    int getStep(int index);

    int stepCounts();

    @Override
    String toString();
}
