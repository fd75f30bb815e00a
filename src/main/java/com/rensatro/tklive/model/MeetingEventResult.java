/*
 * Response with a list of Anchor entries and two flags.
 */
package com.rensatro.tklive.model;

import java.util.ArrayList;
import java.util.List;

public class MeetingEventResult extends BaseResult {
    public List<Anchor> list = new ArrayList<>();
    public boolean result;

    public boolean has_self;

}
