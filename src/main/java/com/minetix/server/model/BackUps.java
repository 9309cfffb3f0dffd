package com.minetix.server.model;

import java.io.Serializable;

/**
 * A template parameter; up_id 0 is the top level, otherwise the id of the parent.
 */
public class BackUps implements Serializable {
    public long id;
    public String name;
    public long up_id;
}
