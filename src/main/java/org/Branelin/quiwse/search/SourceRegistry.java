/*
 * Holds a process-wide queue of source names that callers refill with reset and drain one at a
 * time with pollSource.
 */
package org.Branelin.quiwse.search;

import java.util.LinkedList;

/**
 * Registry to manage active music sources.
 * 管理活动音乐源的注册表。
 * Singleton!
 */
public class SourceRegistry {
    private static SourceRegistry instance = null;
    private final LinkedList<String> sources = new LinkedList<String>();
    // -------------------------------------------------------------------------

    /**
     * private constructor - singleton!
     */
    private SourceRegistry() {
    }

    /**
     * 得到实例，不断的单例
     */
    public static synchronized SourceRegistry getInstance() {
        if (null == instance) {
            instance = new SourceRegistry();
        }
        return instance;
    }

    /**
     * 清空后重新添加所有音乐源
     */
    public void reset() {
        // Goes through the static instance, which is this same object once getInstance has run;
        // after a refill the order is "sgou" then "JMD".
        instance.clearSources();
        instance.addSource("sgou");
        instance.addSource("JMD");
    }

    /**
     * 集合的大小
     */
    public int size() {
        return sources.size();
    }

    /**
     * 清空
     */
    private void clearSources() {
        sources.clear();
    }

    /**
     * 添加字段
     */
    private void addSource(String src) {
        sources.addLast(src);
    }

    /**
     * 出第一个
     */
    public String pollSource() {
        // Removes and returns the head, or null once the queue is empty.
        return sources.poll();
    }
}
