/*
 * Declares an empty class with no fields or methods.
 */
package com.obvinor.puss.chat.whisper.job;

public class LetterGetJob {
}
