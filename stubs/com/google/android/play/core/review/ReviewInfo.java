// Stand-in for Play Core's review flow token (see ReviewManager).
package com.google.android.play.core.review;

public class ReviewInfo {
}
