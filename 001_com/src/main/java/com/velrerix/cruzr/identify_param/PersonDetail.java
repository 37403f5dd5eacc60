/*
 * Holds one person record from the data of a face search response, including a nested list of
 * PersonFaces, and carries it across processes as a Parcelable. The Parcel constructor and
 * writeToParcel walk the fields in the same fixed order, with ints and strings interleaved.
 * CREATOR lets the Parcel machinery rebuild instances through that constructor. Apart from the
 * face list, which has only a getter, every field has a plain getter and setter.
 */
package com.velrerix.cruzr.identify_param;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <pre>
 *     @description:  人脸搜索时响应结果中的Data
 * </pre>
 */
public class PersonDetail implements Parcelable {

    private int dataSource;
    private String deptName;
    private String gmtCreate;
    private String gmtModified;
    private int greeterGroupId;
    private String groupId;
    private int id;
    private String name;
    private String remark;
    private String robotName;
    private String serialNum;
    private int sex;
    private String title;
    private String uid;
    private int vipFlag;
    /**
     * Has no setter, so it is filled only by the Parcel constructor and stays null on an instance
     * made with the no-argument constructor.
     */
    private List<PersonFaces> afrPersonFaceVoList;

    public PersonDetail() {
    }

    /**
     * Reads each value in exactly the order writeToParcel writes it. Adding, removing or
     * reordering a field on one side without the other shifts every later read onto the wrong
     * data.
     */
    public PersonDetail(Parcel in) {
        dataSource = in.readInt();
        deptName = in.readString();
        gmtCreate = in.readString();
        gmtModified = in.readString();
        greeterGroupId = in.readInt();
        groupId = in.readString();
        id = in.readInt();
        name = in.readString();
        remark = in.readString();
        robotName = in.readString();
        serialNum = in.readString();
        sex = in.readInt();
        title = in.readString();
        uid = in.readString();
        vipFlag = in.readInt();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        // Each element is rebuilt through PersonFaces.CREATOR.
        afrPersonFaceVoList = in.createTypedArrayList(PersonFaces.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format that the Parcel constructor reads back.
        dest.writeInt(dataSource);
        dest.writeString(deptName);
        dest.writeString(gmtCreate);
        dest.writeString(gmtModified);
        dest.writeInt(greeterGroupId);
        dest.writeString(groupId);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(robotName);
        dest.writeString(serialNum);
        dest.writeInt(sex);
        dest.writeString(title);
        dest.writeString(uid);
        dest.writeInt(vipFlag);
        dest.writeTypedList(afrPersonFaceVoList);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    /**
     * Parcel finds this public static field by name to unparcel a PersonDetail, including inside
     * the typed list of a SkillIdentifyResponse.
     */
    public static final Creator<PersonDetail> CREATOR = new Creator<PersonDetail>() {
        @Override
        public PersonDetail createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so the read order lives in one place.
            return new PersonDetail(in);
        }

        @Override
        public PersonDetail[] newArray(int size) {
            return new PersonDetail[size];
        }
    };

    public int getDataSource() {
        return dataSource;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(String gmtModified) {
        this.gmtModified = gmtModified;
    }

    public int getGreeterGroupId() {
        return greeterGroupId;
    }

    public void setGreeterGroupId(int greeterGroupId) {
        this.greeterGroupId = greeterGroupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRobotName() {
        return robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    /**
     * Returns the field itself, so any change a caller makes to the list also changes this record.
     */
    public List<PersonFaces> getAfrPersonFaceVoList() {
        return afrPersonFaceVoList;
    }

    @Override
    public String toString() {
        // String fields are shown in single quotes and ints bare; a null string prints as 'null'
        // inside the quotes.
        return "PersonDetail{" +
                "dataSource=" + dataSource +
                ", deptName='" + deptName + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", gmtModified='" + gmtModified + '\'' +
                ", greeterGroupId=" + greeterGroupId +
                ", groupId='" + groupId + '\'' +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", remark='" + remark + '\'' +
                ", robotName='" + robotName + '\'' +
                ", serialNum='" + serialNum + '\'' +
                ", sex=" + sex +
                ", title='" + title + '\'' +
                ", uid='" + uid + '\'' +
                ", vipFlag=" + vipFlag +
                ", afrPersonFaceVoList=" + afrPersonFaceVoList +
                '}';
    }
}
