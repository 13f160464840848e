// Stand-in for JBox2D 2.0's API: told of contacts; this stand-in calls add when two shapes start
// touching.
package org.jbox2d.dynamics;

import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;

public interface ContactListener {
    void add(ContactPoint point);

    void persist(ContactPoint point);

    void remove(ContactPoint point);

    void result(ContactResult point);
}
