/*
 * Groups lists of answers, fields, forms and choices, each initialised empty so callers can add
 * entries without null checks.
 */
package com.veldania.bean.c2b;

import java.util.ArrayList;

public class FormData {
    public ArrayList<QuestionAnswer> items = new ArrayList<>();
    public ArrayList<FormField> sections = new ArrayList<>();
    public ArrayList<C2BFromBean> forms = new ArrayList<>();

    public static class Choice{
        public String text;
    }
    public ArrayList<Choice> answers = new ArrayList<>();
}
