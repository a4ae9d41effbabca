/*
 * Holds one prize slab row that Gson reads from the server's data array; the SerializedName keys
 * must match the JSON field names. Amounts are kept as text, so the adapter shows them exactly as
 * the server sent them.
 */
package com.application.gameoftrades.PrizeMoneyDistribution;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pojo_Prize_Slab {

@SerializedName("rank")
@Expose
private String rank;
@SerializedName("slabMoney")
@Expose
private String slabMoney;
@SerializedName("perRankMoney")
@Expose
private String perRankMoney;

public Pojo_Prize_Slab(String rank, String slabMoney, String perRankMoney) {
this.rank = rank;
this.slabMoney = slabMoney;
this.perRankMoney = perRankMoney;
}

public String getRank() {
return rank;
}

public void setRank(String rank) {
this.rank = rank;
}

public String getSlabMoney() {
return slabMoney;
}

public void setSlabMoney(String slabMoney) {
this.slabMoney = slabMoney;
}

public String getPerRankMoney() {
return perRankMoney;
}

public void setPerRankMoney(String perRankMoney) {
this.perRankMoney = perRankMoney;
}

}
