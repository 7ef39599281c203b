// The R class of the progressfragment library (com.github.johnkil.android-progressfragment 1.4.0,
// from Maven Central), which an Android build generates with the app's resource ids and which
// the library's classes.jar leaves out: only the ids that ProgressFragment reads. Its layout
// fragment_progress is in src/main/res/layout.
package com.devspark.progressfragment;

public final class R {

    public static final class id {
        public static int content_container = com.obvinor.puss.R.id.content_container;
        public static int progress_container = com.obvinor.puss.R.id.progress_container;
    }

    public static final class layout {
        public static int fragment_progress = com.obvinor.puss.R.layout.fragment_progress;
    }
}
