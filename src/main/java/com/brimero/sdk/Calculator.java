/*
 * Judges liveness actions from per-frame values passed in one call at a time. Each check method
 * appends the new value, and for most methods its confidence, to lists held by one shared
 * instance. Depending on the method, it returns 0 when the action is found, 1 when it is not yet
 * found, 2 when most recorded confidences exceed 10, or 3 when a confidence rises by 5 or more
 * between consecutive entries. isIllegealIncrease keeps its own list. The mouth, blink, open and
 * turn checks all share dataList, confidenceList and illegalList, so reCal has to run between
 * different actions or their values mix.
 */
package com.brimero.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// 活体动作检测计算
public class Calculator {

    /**
     * Single shared instance; every caller feeds the same lists.
     */
    private static Calculator instance;

    /**
     * The degree argument is used only when the first instance is created; later calls return that
     * instance and ignore their argument.
     */
    public static Calculator getInstance(int degree)
    {
        if (instance==null)
        {
            instance = new Calculator(degree);
        }
        return instance;
    }

    private final float threshold = 3f; // 递增过程中至少需有一个数值的绝对值达到该阈值
    private final float sensitivity = 2f; // 首尾数值之差需达到的最小变化量

    //嘴巴张开或者闭合
    private final float mouthThreshold = 0.25f; // 递增过程中至少需有一个数值的绝对值达到该阈值
    private final float mouthSensitivity = 0.2f; // 首尾数值之差需达到的最小变化量

    /**
     * Number of stored values needed before a movement is judged, which also means degree - 1
     * qualifying steps; the confidence-majority check starts only once illegalList holds more than
     * degree entries.
     */
    private int degree = 3;

    /**
     * Shared by isMouthOpen, isBlink, isOpen, isSlipedIncrease and isSlipedDecrease.
     */
    private List<Float> dataList;
    /**
     * Used only by isIllegealIncrease, so that check is unaffected by the others.
     */
    private List<Float> dataHandleList;
    /**
     * Never cleared except by reCal, so a recorded confidence jump keeps making later calls return
     * 3 until then.
     */
    private List<Float> confidenceList;
    /**
     * Cleared together with dataList when a movement sequence breaks, and also by reCal.
     */
    private List<Float> illegalList;// 定义非法list：用于闭眼等张嘴、摇头、点头中的非法检测

    private Calculator(int degree)
    {
        this.degree = degree;
        dataList = new ArrayList<>();
        dataHandleList = new ArrayList<>();
        confidenceList = new ArrayList<>();
        // 定义非法list：用于闭眼等张嘴、摇头、点头中的非法检测
        illegalList = new ArrayList<>();
    }

    /***
     * 数值递增检测（独立队列，不做非法检测）
     * @param data 数值
     * @param confidence 未使用
     * @return 0-成功，1-失败
     */
    public int isIllegealIncrease(float data, float confidence) {
        // 存储所有非0数值
        if (0 != data) {
            // Zero values are skipped, so they neither break nor extend a run.
            dataHandleList.add(data);
        }
        // With fewer than degree stored values the result is always 1.
        if (dataHandleList.size() >= degree) {
            // Despite the names, last starts at the oldest value and first holds the newest.
            float last = dataHandleList.get(0);
            float first = dataHandleList.get(dataHandleList.size() - 1);

            int total = 0;
            boolean increase = true;// 数值递增 True，否则 False
            int index = 0;
            boolean bigTextChange = false;
            for (index = 0; index < dataHandleList.size(); index++) {
                float cur = dataHandleList.get(index);
                Log.i("", "dataHandle list param:" + cur);

                // Equal neighbours are neither counted nor treated as a break; only a strict drop
                // ends the scan.
                if (cur > last) {
                    total++;
                    // Only values reached by a rising step can satisfy the threshold, measured by
                    // absolute value.
                    if (Math.abs(cur) >= threshold) {
                        // 出现达到阈值的数值
                        bigTextChange = true;
                    }
                } else if (cur < last) {
                    increase = false;
                    break;
                }

                last = cur;
            }

            boolean isIncrease = increase;
            // Worked example with degree 3 and values 1, 2, 4: two rises give total 2 ≥ 2, 4
            // reaches the threshold of 3, and 4 - 1 = 3 ≥ sensitivity 2, so the method returns 0.
            increase = total >= (degree - 1);
            // 递增次数足够 且 递增范围达标 且 出现达到阈值的数值
            increase &= ((((first - dataHandleList.get(0)) >= sensitivity)) && bigTextChange);
            // 递增被打断时清空
            if (!increase && !isIncrease) {
                // The list is cleared only when the run broke and also failed. A flat or
                // still-too-small rising run is kept so that later values can complete it, which
                // lets the list keep growing.
                dataHandleList.clear();
            }

            return increase ? 0 : 1;
        }
        return 1;
    }

    /***
     * 张嘴检测
     * @param data 数值
     * @param confidence 置信度
     * @return 0-成功，1-失败，2-非法（质量差），3-一次性加载过多图片
     */
    public int isMouthOpen(float data, float confidence) {
        // 存储所有非0数值
        if (0 != data) {
            // Zero data values are dropped, but their non-zero confidence is still recorded below.
            dataList.add(data);
        }
        // 存储非0置信度(眼睛和嘴巴)
        if (confidence != 0) {
            // The same confidence goes into two lists: this one survives sequence restarts, while
            // illegalList is cleared with dataList.
            confidenceList.add(confidence);
        }
        // 存储非0置信度用于非法检测
        if (0 != confidence) {
            illegalList.add(confidence);
        }
        // 非法检测
        if (illegalList.size() > degree) {
            // 统计大于10的个数
            int lowCount = 0;
            // Majority rule with integer division: with 4 entries, 4/2 + 1 = 3 must exceed 10;
            // with 5 entries, 5/2 + 1 = 3 must also exceed 10. Returning 2 clears nothing, so the
            // same entries are counted again on the next call.
            for (int i = 0; i < illegalList.size(); i++) {
                if (illegalList.get(i) > 10) {
                    lowCount++;
                }
            }
            // 超过半数则判定非法
            if (lowCount >= illegalList.size() / 2 + 1) {
                // 非法（质量差）
                return 2;
            }
        }
        // 加载过多数据检测
        if (confidenceList.size() > 1) {
            // Only rises are caught. For example, 60 followed by 66 gives 6 ≥ 5, so the method
            // returns 3, while 66 followed by 60 passes. The first pass compares the first entry
            // with itself and gives 0.
            float last = confidenceList.get(0);
            // 置信度跳变
            for (int i = 0; i < confidenceList.size(); i++) {
                float cur = confidenceList.get(i);
                if (cur - last >= 5) {
                    // 一次性加载过多数据
                    return 3;
                }
                last = cur;
            }
        }
        // 数据大于指定则判断动作
        if (dataList.size() >= degree) {
            // Same rising-run test as isIllegealIncrease, using the mouth constants. For example,
            // with degree 3, values 0.1, 0.2 and 0.4 give two rises, 0.4 ≥ 0.25, and 0.4 - 0.1 =
            // 0.3 ≥ 0.2, so the result is 0.
            float last = dataList.get(0);
            float first = dataList.get(dataList.size() - 1);

            int total = 0;
            boolean increase = true;// 数值递增 True，否则 False

            int i;
            boolean bigTextChange = false;
            for (i = 0; i < dataList.size(); i++) {
                float cur = dataList.get(i);
                Log.i("", "action list param:" + cur);
                if (cur > last) {
                    total++;
                    if (Math.abs(cur) >= mouthThreshold) {
                        // 出现达到阈值的数值
                        bigTextChange = true;
                    }
                } else if(cur<last) {
                    increase = false;
                    break;
                }

                last = cur;
            }

            boolean isIncrease = increase;
            increase = total >= (degree - 1);

            increase &= ((((first - dataList.get(0)) >= mouthSensitivity)) && bigTextChange);

            // 递增被打断时清空
            if (!increase && !isIncrease) {
                // Clearing illegalList here as well restarts the confidence majority count with
                // the new run.
                dataList.clear();
                illegalList.clear();
            }

            return increase ? 0 : 1;
        }

        return 1;
    }

    /***
     * 眨眼检测
     * @param data 数值
     * @param confidence 置信度
     * @return 0-成功，1-失败，2-非法（质量差），3-一次性加载过多图片
     */
    public int isBlink(float data, float confidence) {
        // 存储所有数值
        dataList.add(data);
        // 存储非0置信度用于非法检测
        if (0 != confidence) {
            // Unlike the movement checks, every data value including zero was appended just above,
            // because zeros are meaningful states in the text built below.
            illegalList.add(confidence);
        }
        // 存储非0置信度(眼睛和嘴巴)
        if (confidence != 0) {
            confidenceList.add(confidence);
        }
        // 非法检测
        if (illegalList.size() > degree) {
            // 统计大于10的个数
            int lowCount = 0;
            for (int i = 0; i < illegalList.size(); i++) {
                if (illegalList.get(i) > 10) {
                    lowCount++;
                }
            }
            // 超过半数则判定非法
            if (lowCount >= illegalList.size() / 2 + 1) {
                // 非法（质量差）
                return 2;
            }
        }
        // 加载过多数据检测
        if (confidenceList.size() > 1) {
            float last = confidenceList.get(0);
            // 置信度跳变
            for (int i = 0; i < confidenceList.size(); i++) {
                float cur = confidenceList.get(i);
                if (cur - last >= 5) {
                    // 一次性加载过多数据
                    return 3;
                }
                last = cur;
            }
        }


        // Each value is truncated to an int and its digits are concatenated; for example, 0, 1.7
        // and 0 become "010". Multi-digit values join the text too.
        StringBuffer sb = new StringBuffer();
        // 将状态序列拼成字符串
        for (float id : dataList) {
            sb.append((int) id);
        }
        String str = sb.toString();
        Log.d("order", "eye queue:" + str);
        // Succeeds when a value truncating to 1 is directly followed by one truncating to 0, as in
        // "010". Because nothing is cleared here, a match stays in the list and later calls keep
        // returning 0 until reCal.
        return str.contains("10") ? 0 : 1;
    }

    /***
     * 睁闭检测
     * @param data 数值
     * @param confidence 置信度
     * @return 0-成功，1-失败，2-非法（质量差），3-一次性加载过多图片
     */
    public int isOpen(float data, float confidence) {
        // 存储所有数值
        dataList.add(data);
        // 存储非0置信度(眼睛和嘴巴)
        if (confidence != 0) {
            confidenceList.add(confidence);
        }
        // 存储非0置信度用于非法检测
        if (0 != confidence) {
            illegalList.add(confidence);
        }
        // 非法检测
        if (illegalList.size() > degree) {
            // 统计大于10的个数
            int lowCount = 0;
            for (int i = 0; i < illegalList.size(); i++) {
                if (illegalList.get(i) > 10) {
                    lowCount++;
                }
            }
            // 超过半数则判定非法
            if (lowCount >= illegalList.size() / 2 + 1) {
                // 非法（质量差）
                return 2;
            }
        }
        // 加载过多数据检测
        if (confidenceList.size() > 1) {
            float last = confidenceList.get(0);
            // 置信度跳变
            for (int i = 0; i < confidenceList.size(); i++) {
                float cur = confidenceList.get(i);
                if (cur - last >= 5) {
                    // 一次性加载过多数据
                    return 3;
                }
                last = cur;
            }
        }


        StringBuffer sb = new StringBuffer();
        // 将状态序列拼成字符串
        for (float id : dataList) {
            sb.append((int) id);
        }
        String str = sb.toString();
        Log.d("order", "mouth queue:" + str);
        // For example, "0011" contains "01" without "010" and returns 0, while "010" returns 1.
        // Once "010" has appeared, this method cannot succeed again until reCal.
        return (str.contains("01") && !str.contains("010")) ? 0 : 1;
    }

    /***
     * 转头检测：数值递增
     * @param data 数值
     * @param confidence 置信度
     * @return 0-成功，1-失败，2-非法（质量差）
     */
    public int isSlipedIncrease(float data, float confidence) {
        // Same rising-run rule as isIllegealIncrease but on the shared lists, with the majority
        // confidence check first.
        if (0 != data) {
            dataList.add(data);
        }
        if (0 != confidence) {
            illegalList.add(confidence);
        }
        // 非法检测
        if (illegalList.size() > degree) {
            // 统计大于10的个数
            int questionCount = 0;
            for (int i = 0; i < illegalList.size(); i++) {
                if (illegalList.get(i) > 10) {
                    questionCount++;
                }
            }
            // 超过半数则判定非法
            if (questionCount >= illegalList.size() / 2 + 1) {
                // 非法
                return 2;
            }
        }
        // 偏转递增检测
        if (dataList.size() >= degree) {
            float last = dataList.get(0);
            float first = dataList.get(dataList.size() - 1);

            int total = 0;
            boolean increase = true;// 数值递增 True，否则 False
            int index = 0;
            boolean bigTextChange = false;
            // 数据遍历
            for (index = 0; index < dataList.size(); index++) {
                float cur = dataList.get(index);
                Log.i("", "action list param:" + cur);

                if (cur > last) {
                    total++;
                    // A negative value such as -4 also counts here, because the absolute value is
                    // compared with 3.
                    if (Math.abs(cur) >= threshold) {
                        // 出现达到阈值的数值
                        bigTextChange = true;
                    }
                } else if (cur < last) {
                    increase = false;
                    break;
                }

                last = cur;
            }

            boolean isIncrease = increase;
            increase = total >= (degree - 1);
            // 递增次数足够 且 递增范围达标 且 出现达到阈值的数值
            increase &= ((((first - dataList.get(0)) >= sensitivity)) && bigTextChange);
            // 递增被打断时清空
            if (!increase && !isIncrease) {
                dataList.clear();
                illegalList.clear();
            }

            return increase ? 0 : 1;
        }
        return 1;
    }

    /***
     * 转头检测：数值递减
     * @param data 数值
     * @param confidence 置信度
     * @return 0-成功，1-失败，2-非法（质量差）
     */
    public int isSlipedDecrease(float data, float confidence) {
        if (0 != data) {
            dataList.add(data);
        }
        if (0 != confidence) {
            illegalList.add(confidence);
        }
        // 非法检测
        if (illegalList.size() > degree) {
            int questionCount = 0;
            for (int i = 0; i < illegalList.size(); i++) {
                if (illegalList.get(i) > 10) {
                    questionCount++;
                }
            }
            if (questionCount >= illegalList.size() / 2 + 1) {
                return 2;
            }
        }
        // 偏转递减检测
        if (dataList.size() >= degree) {
            // Mirror of isSlipedIncrease: here only strict drops are counted and a rise ends the
            // scan.
            float last = dataList.get(0);
            float first = dataList.get(dataList.size() - 1);

            int total = 0;
            boolean disincrease = true;// 数值递减 True，否则 False
            int index = 0;
            boolean bigTextChange = false;
            for (index = 0; index < dataList.size(); index++) {
                float cur = dataList.get(index);
                Log.i("", "action list param:" + cur);

                if (cur < last) {
                    total++;
                    if (Math.abs(cur) >= threshold) {
                        // 出现达到阈值的数值
                        bigTextChange = true;
                    }
                } else if (cur > last) {
                    disincrease = false;
                    break;
                }

                last = cur;
            }

            boolean isdisIncrease = disincrease;
            disincrease = total >= (degree - 1);

            // 递减次数足够 且 递减范围达标 且 出现达到阈值的数值
            disincrease &= ((((dataList.get(0) - first) >= sensitivity)) && bigTextChange);

            // 递减被打断时清空
            if (!disincrease && !isdisIncrease) {
                // Same restart rule as the increase checks: the lists are cleared only when the
                // run broke and also failed.
                dataList.clear();
                illegalList.clear();
            }

            return disincrease ? 0 : 1;
        }

        return 1;
    }

    /**
     * Clears every list but keeps degree and the shared instance.
     */
    public void reCal()
    {
        dataList.clear();
        dataHandleList.clear();
        confidenceList.clear();
        illegalList.clear();
    }
}
