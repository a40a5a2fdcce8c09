/*
 * Holds the parameters of a supplier's enrollment reply for a custom OpenAPI call: two dates, the
 * supplier id, contact details, status, management type and a set of package ids. Each field has a
 * plain getter and setter with no validation, defaults or copying, so the object is a pure data
 * carrier.
 */
package kd.scm.tnd.webapi.model;

import java.util.Date;
import java.util.Set;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

//用于保存报名信息参数的实体类
@ApiModel
public class TndEnrollDetailModel extends CustomApiBaseModel {


    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 756154610424692421L;

    @ApiParam("结束日期")
    private Date endDate; //结束时间
    @ApiParam("回复日期")
    private Date replyDate; //回复日期
    /**
     * This is a primitive long, so an unset value reads as 0, not null, and callers cannot tell
     * "not given" apart from zero.
     */
    @ApiParam("供应商id")
    private long supId; //供应商id
    @ApiParam("联系人")
    private String linkman; //供应商联系人
    @ApiParam("职位")
    private String duty; //供应商联系人职位
    @ApiParam("手机")
    private String phone; //供应商联系人手机
    @ApiParam("邮箱")
    private String email; //供应商邮箱
    @ApiParam("地址")
    private String address; //供应商联系地址
    @ApiParam("备注")
    private String remark; //备注
    @ApiParam("报名状态")
    private String enrollstatus; //报名状态
    @ApiParam("管理方式")
    private String manageType; //管理方式
    /**
     * This is the only ApiParam here that also sets position; the others give just a value.
     */
    @ApiParam(value = "标段",position = 6)
    private Set<Long> packageSet; //标段id集合

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The Date is stored by reference, so later changes the caller makes to that Date object also
     * show up in this model.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getReplyDate() {
        return replyDate;
    }

    public void setReplyDate(Date replyDate) {
        this.replyDate = replyDate;
    }

    public long getSupId() {
        return supId;
    }

    public void setSupId(long supId) {
        this.supId = supId;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEnrollstatus() {
        return enrollstatus;
    }

    public void setEnrollstatus(String enrollstatus) {
        this.enrollstatus = enrollstatus;
    }

    public String getManageType() {
        return manageType;
    }

    public void setManageType(String manageType) {
        this.manageType = manageType;
    }

    public Set<Long> getPackageSet() {
        return packageSet;
    }

    /**
     * The caller's set is kept as is, not copied, so changes by either side are shared; if the
     * setter is never called, the getter returns null.
     */
    public void setPackageSet(Set<Long> packageSet) {
        this.packageSet = packageSet;
    }
}
