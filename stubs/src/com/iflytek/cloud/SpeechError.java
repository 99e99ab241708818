// Stand-in for the iFlytek MSC SpeechError: a synthesis error; the stand-in reports none.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
