/*
 * Hibernate id generator that keeps an id already set on a Run and otherwise draws the next value
 * from the configured sequence. generate asks getId first and only reaches the inherited sequence
 * logic when that comes back empty.
 */
package com.zalviren.report.web.run;

import java.io.Serializable;
import java.util.Optional;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.enhanced.SequenceStyleGenerator;
import org.jetbrains.annotations.VisibleForTesting;

/**
 * An SequenceStyleGenerator that only assigns a new value if the entity has no
 * value already.
 */
public class AssignedSequenceStyleGenerator extends SequenceStyleGenerator {

  @Override
  public Serializable generate(SharedSessionContractImplementor session,
      Object object) throws HibernateException {
    // orElseGet calls the sequence lazily, so no sequence value is used up when the run already
    // carries an id.
    return getId(object)
        .orElseGet(() -> super.generate(session, object));
  }

  @VisibleForTesting
  Optional<Serializable> getId(Object object) {
    // Any object that is not a Run, and a Run whose id is still null, yields empty, so both get a
    // fresh sequence value.
    if (object instanceof Run) {
      Run run = (Run) object;
      Serializable id = run.getId();
      return id != null ? Optional.of(id) : Optional.empty();
    }
    return Optional.empty();
  }
}
