/*
 * Holds constant letter-spacing values keyed by size name from 8xl down to 3xs. The larger sizes
 * carry negative values, and only Xs, 2xs and 3xs are positive.
 */
package com.ralrevio.redesignr

object WahooAppTypographyLetterSpacings {
    val interDynamicMetrics8xl: Float = -1f
    val interDynamicMetrics7xl: Float = -1f
    val interDynamicMetrics6xl: Float = -0.885f
    val interDynamicMetrics5xl: Float = -0.79f
    val interDynamicMetrics4xl: Float = -0.691f
    val interDynamicMetrics3xl: Float = -0.585f
    val interDynamicMetrics2xl: Float = -0.499f
    val interDynamicMetricsXl: Float = -0.403f
    val interDynamicMetricsLg: Float = -0.333f
    val interDynamicMetricsMd: Float = -0.257f
    val interDynamicMetricsSm: Float = -0.087f
    val interDynamicMetricsBase: Float = -0.175f
    val interDynamicMetricsXs: Float = 0.006f
    val interDynamicMetrics2xs: Float = 0.053f
    val interDynamicMetrics3xs: Float = 0.1f
}
