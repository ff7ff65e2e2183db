/*
 * Wraps a list of quizzes, checks whether an id is present, and narrows the list to quizzes whose
 * language filter admits the default locale's language, after which containsQuizId and getQuizzes
 * see only the narrowed set.
 */
package com.ixneren.photosuite.quiz.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Quizzes implements Proguard.Keep {

  private List<Quiz> quizzes = new ArrayList<Quiz>();

  public Quizzes() {}

  public Quizzes(List<Quiz> quizzes) {
    this.quizzes = quizzes;
  }

  public List<Quiz> getQuizzes() {
    return quizzes;
  }

  public boolean containsQuizId(String quizId) {
    for (Quiz quiz : quizzes) {
      // A null argument never matches here.
      if (quiz.getQuizId().equals(quizId)) {
        return true;
      }
    }
    return false;
  }

  public void applyFilters() {
    String currentLanguage = Locale.getDefault().getLanguage();
    List<Quiz> filteredList = new ArrayList<Quiz>();
    for (Quiz quiz : quizzes) {
      String filterLanguages = quiz.getFilterLanguages();
      boolean include = true;
      // A null filter keeps the quiz for every language.
      if (filterLanguages != null) {
        if (!filterLanguages.startsWith("!")) {
          include = false;
          String[] currentFilters = filterLanguages.split(",");
          for (String filterLang : currentFilters) {
            // Trimming lets spaced lists match: with "de, fr" and language "fr", the entry " fr"
            // matches and the quiz is kept.
            if (currentLanguage.equals(filterLang.trim())) {
              include = true;
              break;
            }
          }
        } else {
          include = true;
          // With "!de,fr" and language "fr", the quiz is dropped.
          String[] currentFilters = filterLanguages.substring(1).split(",");
          for (String filterLang : currentFilters) {
            if (currentLanguage.equals(filterLang.trim())) {
              include = false;
              break;
            }
          }
        }
      }
      if (include) {
        filteredList.add(quiz);
      }
    }
    // Replaces the list, so a repeat call with the same locale gives the same result.
    quizzes = filteredList;
  }

}
