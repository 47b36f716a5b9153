package com.fenvono.api.util;

import java.util.Arrays;
import java.util.Random;

public class ArrayHelper {
    private static final Random RANDOM = new Random();

    private ArrayHelper() {
    }

    // new array with item appended
    public static String[] addToArray(String[] arr, String item) {
        String[] res = Arrays.copyOf(arr, arr.length + 1);
        res[arr.length] = item;
        return res;
    }

    public static int[] addToArray(int[] arr, int item) {
        int[] res = Arrays.copyOf(arr, arr.length + 1);
        res[arr.length] = item;
        return res;
    }

    // new array without the first occurrence of item
    public static String[] delFromArray(String[] arr, String item) {
        int pos = findPos(arr, item);
        if (pos == 0)
            return Arrays.copyOf(arr, arr.length);
        String[] res = new String[arr.length - 1];
        System.arraycopy(arr, 0, res, 0, pos - 1);
        System.arraycopy(arr, pos, res, pos - 1, arr.length - pos);
        return res;
    }

    public static int[] delFromArray(int[] arr, int item) {
        int pos = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == item) {
                pos = i;
                break;
            }
        }
        if (pos < 0)
            return Arrays.copyOf(arr, arr.length);
        int[] res = new int[arr.length - 1];
        System.arraycopy(arr, 0, res, 0, pos);
        System.arraycopy(arr, pos + 1, res, pos, arr.length - pos - 1);
        return res;
    }

    public static boolean find(String[] arr, String item) {
        return findPos(arr, item) > 0;
    }

    // 1-based position of the first occurrence, 0 when absent
    public static int findPos(String[] arr, String item) {
        for (int i = 0; i < arr.length; i++) {
            if (item == null ? arr[i] == null : item.equals(arr[i]))
                return i + 1;
        }
        return 0;
    }

    // shuffled copy, the argument stays untouched
    public static String[] shuffleArray(String[] arr) {
        String[] res = Arrays.copyOf(arr, arr.length);
        for (int i = res.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            String t = res[i];
            res[i] = res[j];
            res[j] = t;
        }
        return res;
    }

    public static int[] shuffleArray(int[] arr) {
        int[] res = Arrays.copyOf(arr, arr.length);
        for (int i = res.length - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            int t = res[i];
            res[i] = res[j];
            res[j] = t;
        }
        return res;
    }
}
