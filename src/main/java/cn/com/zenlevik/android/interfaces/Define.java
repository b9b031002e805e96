/*
 * Holds a single global boolean flag, which is set to false.
 */
package cn.com.zenlevik.android.interfaces;

public interface Define {
        public static final boolean ENABLE = false;
}
