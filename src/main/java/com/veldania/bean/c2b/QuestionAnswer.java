/*
 * Plain pair of question and answer text, with no behaviour.
 */
package com.veldania.bean.c2b;

public class QuestionAnswer {
    public String question;
    public String answer;
}
