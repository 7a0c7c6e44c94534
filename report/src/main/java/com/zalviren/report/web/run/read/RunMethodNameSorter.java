/*
 * Reorders methods so that those whose names start with "lambda$" come first, sorted
 * case-insensitively among themselves. Other methods keep their input order, because Stream.sorted
 * is stable on a list and the comparator returns 0 for them. For example, [b, lambda$z, a,
 * lambda$A] becomes [lambda$A, lambda$z, b, a]. The result is a new list.
 */
package com.zalviren.report.web.run.read;

import com.zalviren.report.web.run.RunMethod;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Responsible for the sorting of the method names.
 */
@Component
public class RunMethodNameSorter {
  private static final String LAMBDA_PREFIX = "lambda$";

  public List<RunMethod> sortLambdasToTop(final List<RunMethod> runMethods) {
    return runMethods
        .stream()
        .sorted(
            Comparator.nullsLast(
                (first, second) -> {
                  if (first.getName().startsWith(LAMBDA_PREFIX)
                      && second.getName().startsWith(LAMBDA_PREFIX)) {
                    return first.getName().compareToIgnoreCase(second.getName());
                  } else if (first.getName().startsWith(LAMBDA_PREFIX)) {
                    return -1;
                  } else if (second.getName().startsWith(LAMBDA_PREFIX)) {
                    return 1;
                  } else {
                    return 0;
                  }
                }))
        .collect(Collectors.toList());
  }
}
