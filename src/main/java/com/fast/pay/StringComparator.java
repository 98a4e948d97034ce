package com.fast.pay;

import java.util.Comparator;

/**
 * Sorts by natural String order and throws ClassCastException for non-String arguments. The
 * FastPay argument is ignored.
 */
final class StringComparator implements Comparator
{
    StringComparator(FastPay pay) {}

    /**
     * 排序比较
     * @param arg0 参数0
     * @param arg1 参数1
     * @return 排序比较结果
     */
    public final int compare(Object arg0, Object arg1)
    {
        String s0 = (String)arg0;
        String s1 = (String)arg1;

        return s0.compareTo(s1);
    }
}
