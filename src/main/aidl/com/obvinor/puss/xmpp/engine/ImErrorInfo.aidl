package com.obvinor.puss.xmpp.engine;

parcelable ImErrorInfo;
