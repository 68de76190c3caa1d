/*
 * Holds a value with start, max, step and offset; the no-argument form starts at 0, steps by 1 and
 * has max Integer.MAX_VALUE.
 */
package unnamed;

public final class Counter {
    int value = 0;
    int start = 0;
    int max = 0;
    int step = 1;
    int offset = 0;

    public Counter() {
        this(0, Integer.MAX_VALUE, 1);
    }

    public Counter(int start, int max, int step) {
        this.start = start;
        this.max = max;
        this.step = step;
        this.value = start;
    }
}
