/*
 * Holds one quiz: an id, a localized title, its questions, an optional language filter and a
 * priority, all exposed only through getters.
 */
package com.ixneren.photosuite.quiz.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;

public class Quiz implements Proguard.Keep {

  private String quizId;
  private MultilanguageString title;
  private List<Question> questions = new ArrayList<Question>();
  /**
   * Comma-separated language codes; a leading "!" turns them into exclusions, as read by
   * Quizzes.applyFilters.
   */
  private String filterLanguages;
  /**
   * Neither constructor assigns priority, so it stays 100 unless set otherwise.
   */
  private int priority = 100; //default priority

  public Quiz() {}
  public Quiz(String quizId, MultilanguageString title, List<Question> questions) {
    this.quizId = quizId;
    this.title = title;
    this.questions = questions;
  }

  public String getQuizId() {
    return quizId;
  }

  public MultilanguageString getTitle() {
    return title;
  }

  public List<Question> getQuestions() {
    return questions;
  }

  public String getFilterLanguages() {
    return filterLanguages;
  }

  public int getPriority() {
    return priority;
  }
}
