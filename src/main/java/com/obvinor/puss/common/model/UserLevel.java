/*
 * A user with growth and star level lists, both starting empty, plus a content text.
 */
package com.obvinor.puss.common.model;

import java.util.ArrayList;
import java.util.List;

public class UserLevel {

    public PussAccount user ;
    
    public List<PussLevel> level = new ArrayList<PussLevel>() ;
    public List<PussLevel> starlevel = new ArrayList<PussLevel>() ;
    
    public String content ;
    
}
