// Stand-in for the location SDK's result listener (SDK not available).
package com.tencent.lbsapi;

public interface a_2
{
    /** Called with 1 when location data is ready (b_2.d()). */
    void a(int result);
}
