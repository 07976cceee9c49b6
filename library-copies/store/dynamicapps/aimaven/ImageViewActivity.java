// Library code once written out inside store/dynamicapps/aimaven/ImageViewActivity.java; the app now calls the library itself.
// These lines are kept here, out of the compile, as they were.

// from store/dynamicapps/aimaven/ImageViewActivity.java
        RequestManager requestManager = Glide.get(this).e.c(this);
