package com.mivarex.commons.commands.response.xml;

/**
 * One progress_counter entry of a task. Counter 0 is the task counter and 1 the phase counter;
 * count runs up to maxCount.
 */
public class ProgressCounterElement {

    private int _counter;

    private int _count;

    private int _maxCount;

    public int getCounter() {
        return _counter;
    }

    public void setCounter(int counter) {
        _counter = counter;
    }

    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        _count = count;
    }

    public int getMaxCount() {
        return _maxCount;
    }

    public void setMaxCount(int maxCount) {
        _maxCount = maxCount;
    }
}
