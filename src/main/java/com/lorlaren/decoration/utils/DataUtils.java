/*
 * Splits a list into consecutive chunks of a given size, with the last chunk holding any
 * remainder.
 */
package com.lorlaren.decoration.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据处理类
 */
public class DataUtils {

    /**
     * 拆分集合
     *
     * @param <T> 泛型对象
     * @param resList 需要拆分的集合
     * @param count 每份的个数
     * @return 拆分好的泛型集合
     */
    public static < T > List<List<T>> split(List<T> resList, int count) {

        // A null list or a count below 1 gives null, not an empty list.
        if (resList == null || count < 1) {
            return null;
        }
        List<List<T>> ret = new ArrayList<>();
        int size = resList.size();
        if (size <= count) { // 数据量不足count指定的大小
            // Adds the input list itself as the only chunk. An empty input gives one empty chunk.
            ret.add(resList);
        } else {
            // For size 10 and count 3, pre is 3 and last is 1, giving chunks of 3, 3, 3 and 1.
            int pre = size / count;
            int last = size % count;
            // 前面pre个集合，每个大小都是count个元素
            for (int i = 0; i < pre; i++) {
                List<T> itemList = new ArrayList<>();
                for (int j = 0; j < count; j++) {
                    itemList.add(resList.get(i * count + j));
                }
                ret.add(itemList);
            }
            // last的数据
            if (last > 0) {
                List<T> itemList = new ArrayList<>();
                for (int i = 0; i < last; i++) {
                    itemList.add(resList.get(pre * count + i));
                }
                ret.add(itemList);
            }
        }
        return ret;
    }

}
