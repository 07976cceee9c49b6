// Library code that the obfuscated build had inlined into store/dynamicapps/aimaven/ImageViewActivity.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// store/dynamicapps/aimaven/ImageViewActivity.java, first-commit lines 66-66
        RequestManager requestManager = Glide.get(this).e.c(this);
