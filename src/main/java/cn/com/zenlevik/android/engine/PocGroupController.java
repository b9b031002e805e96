/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.zenlevik.android.engine;

public class PocGroupController {
}
