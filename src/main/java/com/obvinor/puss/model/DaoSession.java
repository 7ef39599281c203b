/*
 * Holds one ready-to-use DAO per entity for a single database session. The constructor takes
 * DaoMaster's config map and clones each DaoConfig, giving this session its own identity scope of
 * the requested type. It then builds each DAO on its clone and registers each DAO against its
 * entity class, so the generic AbstractDaoSession methods can route an entity to the right DAO.
 * clear() empties these per-session identity caches, and the getters hand out the DAO instances,
 * which last as long as the session.
 */
package com.obvinor.puss.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each owns the identity scope that its DAO reads
     * and that clear() empties.
     */
    private final DaoConfig uploadTaskDaoConfig;
    private final DaoConfig pussUploadDaoConfig;
    private final DaoConfig pussUserDaoConfig;
    private final DaoConfig pussPriMsgDaoConfig;
    private final DaoConfig pussGroupInfoDaoConfig;
    private final DaoConfig pussGroupMsgDaoConfig;
    private final DaoConfig groupNoticeDaoConfig;
    private final DaoConfig pussListMsgDaoConfig;
    private final DaoConfig chatGapTimeDaoConfig;
    private final DaoConfig ngpUploadFailDaoConfig;
    private final DaoConfig pussCacheDaoConfig;

    /**
     * One DAO per entity, created once in the constructor and returned by the matching getter.
     */
    private final UploadTaskDao uploadTaskDao;
    private final PussUploadDao pussUploadDao;
    private final PussUserDao pussUserDao;
    private final PussPriMsgDao pussPriMsgDao;
    private final PussGroupInfoDao pussGroupInfoDao;
    private final PussGroupMsgDao pussGroupMsgDao;
    private final GroupNoticeDao groupNoticeDao;
    private final PussListMsgDao pussListMsgDao;
    private final ChatGapTimeDao chatGapTimeDao;
    private final NgpUploadFailDao ngpUploadFailDao;
    private final PussCacheDao pussCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope off the shared master config, so separate sessions
        // never hand back the same cached object. get() returns null for a class DaoMaster did not
        // register, and clone() then throws a NullPointerException, so every DAO looked up here
        // must be registered there.
        uploadTaskDaoConfig = daoConfigMap.get(UploadTaskDao.class).clone();
        // The scope type comes from the caller: IdentityScopeType.Session caches entities by key
        // within this session, while None keeps no cache.
        uploadTaskDaoConfig.initIdentityScope(type);

        pussUploadDaoConfig = daoConfigMap.get(PussUploadDao.class).clone();
        pussUploadDaoConfig.initIdentityScope(type);

        pussUserDaoConfig = daoConfigMap.get(PussUserDao.class).clone();
        pussUserDaoConfig.initIdentityScope(type);

        pussPriMsgDaoConfig = daoConfigMap.get(PussPriMsgDao.class).clone();
        pussPriMsgDaoConfig.initIdentityScope(type);

        pussGroupInfoDaoConfig = daoConfigMap.get(PussGroupInfoDao.class).clone();
        pussGroupInfoDaoConfig.initIdentityScope(type);

        pussGroupMsgDaoConfig = daoConfigMap.get(PussGroupMsgDao.class).clone();
        pussGroupMsgDaoConfig.initIdentityScope(type);

        groupNoticeDaoConfig = daoConfigMap.get(GroupNoticeDao.class).clone();
        groupNoticeDaoConfig.initIdentityScope(type);

        pussListMsgDaoConfig = daoConfigMap.get(PussListMsgDao.class).clone();
        pussListMsgDaoConfig.initIdentityScope(type);

        chatGapTimeDaoConfig = daoConfigMap.get(ChatGapTimeDao.class).clone();
        chatGapTimeDaoConfig.initIdentityScope(type);

        ngpUploadFailDaoConfig = daoConfigMap.get(NgpUploadFailDao.class).clone();
        ngpUploadFailDaoConfig.initIdentityScope(type);

        pussCacheDaoConfig = daoConfigMap.get(PussCacheDao.class).clone();
        pussCacheDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is cloned and scoped, because each DAO takes its
        // config's identity scope when it is constructed; passing this links each DAO back to the
        // session.
        uploadTaskDao = new UploadTaskDao(uploadTaskDaoConfig, this);
        pussUploadDao = new PussUploadDao(pussUploadDaoConfig, this);
        pussUserDao = new PussUserDao(pussUserDaoConfig, this);
        pussPriMsgDao = new PussPriMsgDao(pussPriMsgDaoConfig, this);
        pussGroupInfoDao = new PussGroupInfoDao(pussGroupInfoDaoConfig, this);
        pussGroupMsgDao = new PussGroupMsgDao(pussGroupMsgDaoConfig, this);
        groupNoticeDao = new GroupNoticeDao(groupNoticeDaoConfig, this);
        pussListMsgDao = new PussListMsgDao(pussListMsgDaoConfig, this);
        chatGapTimeDao = new ChatGapTimeDao(chatGapTimeDaoConfig, this);
        ngpUploadFailDao = new NgpUploadFailDao(ngpUploadFailDaoConfig, this);
        pussCacheDao = new PussCacheDao(pussCacheDaoConfig, this);

        // This mapping lets session-level calls such as insert(entity) or load(class, key) find
        // the DAO from the entity's class; an entity class left out here could not be handled by
        // those calls.
        registerDao(UploadTask.class, uploadTaskDao);
        registerDao(PussUpload.class, pussUploadDao);
        registerDao(PussUser.class, pussUserDao);
        registerDao(PussPriMsg.class, pussPriMsgDao);
        registerDao(PussGroupInfo.class, pussGroupInfoDao);
        registerDao(PussGroupMsg.class, pussGroupMsgDao);
        registerDao(GroupNotice.class, groupNoticeDao);
        registerDao(PussListMsg.class, pussListMsgDao);
        registerDao(ChatGapTime.class, chatGapTimeDao);
        registerDao(NgpUploadFail.class, ngpUploadFailDao);
        registerDao(PussCache.class, pussCacheDao);
    }
    
    /**
     * Empties each cached entity map so later loads read fresh rows from the database; the DAOs
     * and the database stay usable afterwards.
     */
    public void clear() {
        uploadTaskDaoConfig.getIdentityScope().clear();
        pussUploadDaoConfig.getIdentityScope().clear();
        pussUserDaoConfig.getIdentityScope().clear();
        pussPriMsgDaoConfig.getIdentityScope().clear();
        pussGroupInfoDaoConfig.getIdentityScope().clear();
        pussGroupMsgDaoConfig.getIdentityScope().clear();
        groupNoticeDaoConfig.getIdentityScope().clear();
        pussListMsgDaoConfig.getIdentityScope().clear();
        chatGapTimeDaoConfig.getIdentityScope().clear();
        ngpUploadFailDaoConfig.getIdentityScope().clear();
        pussCacheDaoConfig.getIdentityScope().clear();
    }

    public UploadTaskDao getUploadTaskDao() {
        return uploadTaskDao;
    }

    public PussUploadDao getPussUploadDao() {
        return pussUploadDao;
    }

    public PussUserDao getPussUserDao() {
        return pussUserDao;
    }

    public PussPriMsgDao getPussPriMsgDao() {
        return pussPriMsgDao;
    }

    public PussGroupInfoDao getPussGroupInfoDao() {
        return pussGroupInfoDao;
    }

    public PussGroupMsgDao getPussGroupMsgDao() {
        return pussGroupMsgDao;
    }

    public GroupNoticeDao getGroupNoticeDao() {
        return groupNoticeDao;
    }

    public PussListMsgDao getPussListMsgDao() {
        return pussListMsgDao;
    }

    /**
     * Returns the chat_gap_time DAO, bound to this session's identity scope rather than to any
     * other session's.
     */
    public ChatGapTimeDao getChatGapTimeDao() {
        return chatGapTimeDao;
    }

    public NgpUploadFailDao getNgpUploadFailDao() {
        return ngpUploadFailDao;
    }

    public PussCacheDao getPussCacheDao() {
        return pussCacheDao;
    }

}
