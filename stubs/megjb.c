/* 联通支付原生库 libmegjb 的替身：空库，只为让 System.loadLibrary("megjb") 能加载。 */
