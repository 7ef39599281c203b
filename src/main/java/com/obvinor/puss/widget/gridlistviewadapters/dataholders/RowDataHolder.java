package com.obvinor.puss.widget.gridlistviewadapters.dataholders;

import java.util.ArrayList;

/**
 * Data holder for a row of cards.
 */
public final class RowDataHolder{

    //
    // Fields
    //
    private ArrayList<CardPositionInfo> cardPositionInfos = new ArrayList<CardPositionInfo>();

    //
    // Methods
    //
    public ArrayList<CardPositionInfo> getCardPositionInfos(){
        // The live list is returned, so callers that add or remove entries change this row
        // directly.
        return cardPositionInfos;
    }
}
