/*
 * Plain data holder for one role report. Every field is private and has a matching getter and
 * setter, with no checks and no derived values. String fields start as empty strings and int
 * fields as 0, so an unset field reads back as "" or 0 rather than null. The object never checks
 * that the fields it holds suit the dataType set on it; the caller fills the ones a report needs.
 */
package jedi.cabbagesdk.module.model;

/**
 * A role report from the game. dataType: 1 create, 2 login, 3 level change, 4 yuanbao change, 5 logout.
 */
public class CabbageSDKACHV {

    /**
     * Defaults to "", so a report built without setOpenUID still gives a non-null string.
     */
    private String openUID = "";
    /**
     * Numeric id, unlike the string roleId; it reads 0 until set.
     */
    private int user_id;
    private String roleId = "";
    private String roleName = "";
    private int level;
    private String serverID = "";
    private String serverName = "";
    private int vip;
    private int yuanbao;
    /**
     * Times are kept as strings and are never parsed or formatted here; the caller chooses the
     * format.
     */
    private String roleCTime = "";
    /**
     * Starts at 0, which matches none of the listed report types until setDataType is called.
     */
    private int dataType;
    private String loginTime = "";
    /**
     * levelOld and levelNew are stored apart from level, and nothing keeps them consistent.
     * Setting levelNew to 12 leaves level at whatever it was before.
     */
    private int levelOld;
    private int levelNew;
    private String roleLevelMTime = "";
    private String yuanbaoTime = "";
    /**
     * yuanbaoOld, yuanbaoChange and yuanbao are independent. For example, 100 and 20 are not
     * summed into yuanbao; each one has to be set.
     */
    private int yuanbaoOld;
    private int yuanbaoChange;
    private int yuanbaoType;
    private String yuanbaoChangeMsg = "";
    private String logoutTime = "";

    public String getOpenUID() {
        return openUID;
    }

    /**
     * Stores whatever is passed, null included, which then replaces the "" default.
     */
    public void setOpenUID(String openUID) {
        this.openUID = openUID;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getYuanbao() {
        return yuanbao;
    }

    public void setYuanbao(int yuanbao) {
        this.yuanbao = yuanbao;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public int getLevelOld() {
        return levelOld;
    }

    public void setLevelOld(int levelOld) {
        this.levelOld = levelOld;
    }

    public int getLevelNew() {
        return levelNew;
    }

    public void setLevelNew(int levelNew) {
        this.levelNew = levelNew;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getYuanbaoTime() {
        return yuanbaoTime;
    }

    public void setYuanbaoTime(String yuanbaoTime) {
        this.yuanbaoTime = yuanbaoTime;
    }

    public int getYuanbaoOld() {
        return yuanbaoOld;
    }

    public void setYuanbaoOld(int yuanbaoOld) {
        this.yuanbaoOld = yuanbaoOld;
    }

    public int getYuanbaoChange() {
        return yuanbaoChange;
    }

    public void setYuanbaoChange(int yuanbaoChange) {
        this.yuanbaoChange = yuanbaoChange;
    }

    public int getYuanbaoType() {
        return yuanbaoType;
    }

    public void setYuanbaoType(int yuanbaoType) {
        this.yuanbaoType = yuanbaoType;
    }

    public String getYuanbaoChangeMsg() {
        return yuanbaoChangeMsg;
    }

    public void setYuanbaoChangeMsg(String yuanbaoChangeMsg) {
        this.yuanbaoChangeMsg = yuanbaoChangeMsg;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }
}
