/*
 * Wraps one chat-SDK message, found by id through DataStore, as a notice record with sender, type,
 * title, content, action, date and status fields. initFromMessage sets emMsgId and fills the
 * fields from the message's attributes. The set* methods write a field back as a message
 * attribute, and saveToMessage pushes all of them at once before saving. Every setter and load*
 * method looks the message up by emMsgId, so initFromMessage (or another source of emMsgId) must
 * run first. The static helpers keep DataStore.pendingList, a shared list of "msgId,status"
 * strings that is appended to, updated in place and later applied to messages.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.Logger;

import java.util.Date;

public class BMSShortData extends BmsObject {

    protected int uid;
    protected int originalUid;
    protected String fromUser;
    protected String userName;
	protected int sdType;
    protected int category;
    public String content;
    protected String title;
    public int action;
    public Date date;
    protected EMMessage emMessage;
    /**
     * Stays 1 until setStatus or loadStatus replaces it.
     */
    protected int status=1;
    protected int presentationType=0;
    /**
     * Null until initFromMessage stores the id; an empty id marks a record with nothing loaded.
     */
    protected String emMsgId=null;

    public BMSShortData() {
        super(60);
    }

    // Pending entries are stored as "msgId,status".
    public static void addPendingStatus( BMSShortData bsd , int status){
        String p  =  bsd.getEmMsgId()+","+status ;
        // A status of 0 is queued but not written to the object. Any other value also goes through
        // setStatus, which saves the attached message. For example, status 2 for id "abc" sets the
        // field and adds "abc,2".
        if(status!=0){
            bsd.setStatus(status);
        }
        DataStore.pendingList.add(p);
    }

    /**
     * Rewrites the first entry whose id matches as "id,newStatus" and then starts database task
     * 183. When no entry matches, the list is unchanged and no task starts.
     */
    public static void updatePendingStatus( BMSShortData bsd , int status){
        for (int i = 0; i < DataStore.pendingList.size(); i++) {
            String[] p =  ((String) DataStore.pendingList.get(i)).split(",") ;
            // Entries that do not split into exactly two parts are skipped.
            if(p.length==2)
            {   String msgId= p[0];

                if(msgId.equals(bsd.getEmMsgId())){
                    StringBuilder pending= new StringBuilder();
                    pending.append(msgId)
                            .append(",");
                    pending.append(status);
                    DataStore.pendingList.set(i, pending.toString());
                    MyApplication.getInstance().startDbTask(null, 0, 183, null, null);
                    return;
                } } }
    }

    /**
     * Copies the queued status of the entry at idx onto the cached message as an int and saves it.
     * Returns null when the entry is malformed or no cached message has that id. A non-numeric
     * status part makes parseInt throw NumberFormatException.
     */
    public static EMMessage loadPendingMessage(int idx){

        String[]  p  = ((String) DataStore.pendingList.get(idx)).split(",") ;
        EMMessage emMessage = null ;
        if(p.length==2)
        {   String msgId= p[0];
            emMessage = DataStore.findMessage(msgId);
            if(emMessage!=null){
                emMessage.setAttribute("status", Integer.parseInt(p[1]));
                EMChatManager.getInstance().saveMessage(emMessage);
            } }
        return emMessage ;
    }

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public void dump(boolean ribbon)
    {
        // Logs every field through DbDumper before the superclass adds its own state.
        DbDumper.log("BMSShortData.mUid : " + String.valueOf(uid));
        DbDumper.log("BMSShortData.mOUid : " + String.valueOf(originalUid));
        DbDumper.log("BMSShortData.mEmuid : " + fromUser);
        DbDumper.log("BMSShortData.mUname : " + userName);
        DbDumper.log("BMSShortData.mType : " + String.valueOf(sdType));
        DbDumper.log("BMSShortData.mCat : " + String.valueOf(category));
        DbDumper.log("BMSShortData.mContent : " + content);
        DbDumper.log("BMSShortData.mTitle : " + title);
        DbDumper.log("BMSShortData.mAction : " + String.valueOf(action));
        DbDumper.log("BMSShortData.mDate : " + date);
        DbDumper.log("BMSShortData.mStatus : " + String.valueOf(status));
        DbDumper.log("BMSShortData.mEMMsgId : " + emMsgId);
        DbDumper.log("BMSShortData.mEMMsg : " + emMessage);
        DbDumper.log("BMSShortData.mPresentationType : " + String.valueOf(presentationType));

        super.dump(ribbon);
    }
    public void setSdType(int sdType) {
        this.sdType = sdType;
        // -1 means the type is still unset: only a warning is logged and no attribute is written.
        // Like the other setters, this changes the cached message without saving it.
        if (this.sdType != -1) {
            DataStore.findMessage(emMsgId).setAttribute("sdType", this.sdType) ;
        }else{
            String msg = String.format("sdType has not set yet for MSG%s", DataStore.findMessage(emMsgId).getMsgId());
            Logger.log(Logger.levelWarn, "BMSShortDatasetType", msg);
        }
    }


    public void setPreType(int preType) {
        this.presentationType = preType;
        DataStore.findMessage(emMsgId).setAttribute("preType", this.presentationType);
    }

    public void setAction(int action) {
        this.action = action;
        DataStore.findMessage(emMsgId).setAttribute("action", action);
    }

    /**
     * Returns true for an empty id (nothing loaded), for a "helpdesk" sender (uid skipped), or
     * when both uid and uname are found. Returns false when a relayed message lacks ouid, when uid
     * is -1, or when uname is missing. category is set to 1 in every case.
     */
    public boolean initFromMessage(String emMsgId) {
        this.emMsgId = emMsgId;
        category = 1;
        if(!this.emMsgId.equals("")) {
            // loadSdType does its own lookup, so it runs before emMessage is assigned here.
            this.sdType = loadSdType();
            emMessage = DataStore.findMessage(this.emMsgId);
            this.date = new Date(emMessage.getMsgTime());
            this.presentationType = loadPreType();
            this.title = loadTitle(emMsgId);
            content = resolveContent(emMsgId);
            this.action = loadAction(emMsgId);
            if (!emMessage.getFrom().equals("helpdesk")) {
                try {
                    // The uid may be stored as an int or as a string. If the int read throws, the
                    // string form is parsed instead, with "-1" as the default.
                    this.uid = emMessage.getIntAttribute("uid", -1);
                } catch (Exception e) {
                    this.uid = Integer.parseInt(emMessage.getStringAttribute("uid", "-1"));
                }
                this.fromUser = emMessage.getFrom();
                // Messages relayed by "SD" carry the original sender in "ouid".
                if (fromUser.equals("SD")) {
                    this.originalUid = emMessage.getIntAttribute("ouid", -1);
                    String tmp_fromUser = null;
                    if (originalUid != -1) {
                        // For example, ouid 42 gives fromUser "u42". An ouid of -1 leaves it null,
                        // and the method returns false.
                        tmp_fromUser = "u" + originalUid;
                    }
                    this.fromUser = tmp_fromUser;
                    if (fromUser == null) {
                        Logger.log(Logger.levelWarn, "BMSShortDatainit",
                                String.format("no original uid for emmsg %s", emMessage.getMsgId()));
                        return false;
                    }
                }
                // A missing uid is logged and falls through to the final return false.
                if (this.uid == -1) {
                    Logger.log(Logger.levelWarn, "BMSShortDatainit",
                            String.format("no uid in msg %s", emMessage.getMsgId()));
                } else {
                    this.userName = emMessage.getStringAttribute("uname", null);
                    if (this.userName == null) {
                        Logger.log(Logger.levelWarn, "BMSShortDatainit",
                                String.format("no uname in msg %s", emMessage.getMsgId()));
                    } else {
                        return true;
                    }
                }

            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * A "msg" attribute takes priority over the body. Otherwise a TXT message yields its text,
     * IMAGE, VOICE and LOCATION yield fixed labels, and any other type yields a generic label. The
     * result is also stored in the content field.
     */
    public String resolveContent(String emMsgId) {
        EMMessage emMsg = DataStore.findMessage(emMsgId);
        if (emMsg.getStringAttribute("msg", null) != null) {
            content = emMsg.getStringAttribute("msg", "");
        } else {
            if (emMsg.getType() == EMMessage.Type.TXT) {
                content = ((TextMessageBody) emMsg.getBody()).getMessage();
            } else if (emMsg.getType()== EMMessage.Type.IMAGE) {
                content = "[图片]";
            } else if (emMsg.getType() == EMMessage.Type.VOICE) {
                content = "[离线语音]";
            } else if (emMsg.getType() == EMMessage.Type.LOCATION) {
                content = "[位置分享]";
            } else {
                content = "新的信息";
            }
        }
        return content;
    }

    /**
     * Unlike the other setters, this saves immediately, but only when emMessage was attached by
     * initFromMessage.
     */
    public void setStatus(int s) {
        this.status = s;
        if (emMessage != null) {
            emMessage.setAttribute("status", status);
            EMChatManager.getInstance().saveMessage(emMessage);
        }
    }

    public String loadTitle(String emMsgId){
        // Defaults to an empty title when the attribute is absent.
        this.title = DataStore.findMessage(emMsgId).getStringAttribute("title", "");
        return  this.title;
    }

    public void setTitle(String title) {
        this.title = title;
        DataStore.findMessage(emMsgId).setAttribute("title", title);
    }

    public void setContent(String content) {
        this.content = content;
        DataStore.findMessage(emMsgId).setAttribute("msg", content);
    }

    public int loadAction(String emMsgId){
        // Defaults to action 0 when the attribute is absent.
        this.action = DataStore.findMessage(emMsgId).getIntAttribute("action", 0);
        return  this.action;
    }

    public String getTitle() {
        return title;
    }

    public  String getContent() { return content ;}

    public Date getDate() {
        return date;
    }

    public String getFromUser() { return fromUser; }



    /**
     * Each setter writes its attribute to the message for emMsgId; that same message is then
     * saved.
     */
    public void saveToMessage(){
        EMMessage emMessage=DataStore.findMessage(emMsgId);
        // setSdType with -1 only logs a warning, so an unset type is never written.
        setSdType(sdType);
        setPreType(presentationType);
        setAction(action);
        setContent(content);
        setTitle(title);
        EMChatManager.getInstance().saveMessage(emMessage);
    }
    public String getEmMsgId() {
        return emMsgId;
    }

    /**
     * Reads sdType as an int, falling back to parsing its string form, as initFromMessage does for
     * uid. A -1 from a "helpdesk" sender becomes 10000, and any other -1 is logged. When no cached
     * message has this id, the result is -1.
     */
    public int loadSdType(){
        EMMessage emMessage = DataStore.findMessage(emMsgId);
        if(emMessage!=null){
            try {
                this.sdType = emMessage.getIntAttribute("sdType", -1);
            } catch (Exception ex) {
                this.sdType = Integer.parseInt(emMessage.getStringAttribute("sdType", "-1"));
            }
            if (this.sdType == -1) {
                if (emMessage.getFrom() != null && emMessage.getFrom().equals("helpdesk")) {
                    this.sdType=10000;
                } else {
                    String msg = String.format("no sdType in msg %s", DataStore.findMessage(emMsgId).getMsgId());
                    Logger.log(Logger.levelWarn, "BMSShortDatagetType", msg);
                }
            }
        }else{
            this.sdType =-1;
        }
        return this.sdType;
    }
    public int loadPreType(){
        // Defaults to presentation type 0 when the attribute is absent.
        this.presentationType = DataStore.findMessage(emMsgId).getIntAttribute("preType", 0);
        return  this.presentationType;
    }

    public int loadStatus() {
        // The field is replaced only when the message carries a status other than -1, so otherwise
        // the current value (default 1) is returned.
        if(emMessage!=null && (emMessage.getIntAttribute("status", -1)!=-1)) {
            status = emMessage.getIntAttribute("status", -1);
        }
        return status;
    }

    public int getCategory() {
        return category;
    }
}
