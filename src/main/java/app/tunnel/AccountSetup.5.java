package app.tunnel;

/**
 * Derives audio codec and processing settings (aec, agc, denoise, plc) from stored parameters,
 * edition limits and the device performanceScore.
 */
public final class AccountSetup {

	public AppLogger account;
	public AppConfig settings;

	/**
	 * The g7221 codecs start at 0 on every call and are only re-enabled by a later assignment.
	 */
	public final void applyCodecSettings() {
		settings.g7221Codec = 0;
		settings.g7221UwbCodec = 0;

		// codecisok gates the high-load codec back-off further down.
		boolean codecisok=this.account.setCodecs(settings.readParam("codec"));

		this.account.setPreferredCodecs(settings.readParam("prefcodec"));

		try {
			settings.plc = settings.readIntParam("plc_orig", settings.plc);

			// plc below 1 turns it off and above 1 turns it on. Exactly 1 decides by levelOffset
			// (≤ -9 on, ≥ 9 off), otherwise by a performanceScore above 700.
			if(settings.plc>=1) {
				if(settings.plc<=1) {
					if(settings.levelOffset>-9) {
						if(settings.levelOffset>=9) {
							settings.plcEnabled=false;
						}
						else {
							if(settings.performanceScore()<=700) {
								settings.plcEnabled=false;
							}
							else {
								settings.plcEnabled=true;
							}

						}
					}
					else {
						settings.plcEnabled=true;
					}
				}
				else {
					settings.plcEnabled=true;
				}
			}
			else {
				settings.plcEnabled=false;
			}
			settings.plcActive=settings.plcEnabled;

			settings.hardwareMedia = settings.readIntParam("hardwaremedia", settings.hardwareMedia);
			settings.denoise = settings.readIntParam("denoise", settings.denoise);
			// The raw denoise value is rotated 1→2, 2→3 and 3→1; other values pass through. For
			// example, a stored 3 becomes 1, which is the level that is auto-chosen from
			// performanceScore further down.
			switch(settings.denoise) {
				case 1:
					settings.denoise=2;
					break;
				case 2:
					settings.denoise=3;
					break;
				case 3:
					settings.denoise=1;
					break;
			}
			// An explicit denoise_orig replaces the remapped value, so it is taken as given with
			// no 1→2→3→1 shift.
			settings.denoise = settings.readIntParam("denoise_orig", settings.denoise);

			settings.agc = settings.readIntParam("agc", settings.agc);
			switch(settings.agc) {
				case 1:
					settings.agc=2;
					break;
				case 2:
					settings.agc=3;
					break;
				case 3:
					settings.agc=1;
					break;
			}
			// An explicit agc_orig replaces the remapped value, so it is taken as given with no
			// shift.
			settings.agc = settings.readIntParam("agc_orig", settings.agc);

			settings.aecCalculated = settings.readIntParam("doaeccalculated", settings.aecCalculated);

			settings.aec = settings.readIntParam("aec", settings.aec);
			// The value read before rewriting is kept for the summary log.
			int aecorigval=settings.aec;

			// other values keep the current aec type
			if(settings.aec==0) {
				settings.aecType="none";
			}
			else
			if(settings.aec==1) {
				settings.aecType="auto";
			}
			else
			if(settings.aec==2) {
				settings.aecType="auto";
			}
			else
			if(settings.aec==3) {
				settings.aecType="software,hardware,fast";
			}

			// The precedence is aec, then aec_orig, then aectype, so aectype wins.
			settings.aecType = settings.readStringParam("aec_orig", settings.aecType);

			settings.aecType = settings.readStringParam("aectype", settings.aecType);

			settings.hardwareMedia = settings.readIntParam("hardwaremedia", settings.hardwareMedia);

			String aecstring="";
			// Wrapping the list in commas lets each indexOf match a whole token. For example,
			// ",software,hardware,fast," matches ",fast," but a type of "fastx" would not. Numeric
			// and named tokens are equivalent: -1/auto, 0/none, 1/software, 2/hardware, 3/fast,
			// 4/volume.
			aecstring=","+settings.aecType+",";

			int autoaec=0;
			int noaec=0;
			int fullaec=0;
			int webaec=0;
			int fastaec=0;
			int naturalaec=0;
			this.account.log(5, "EVENT, selected aec is ("+AppConfig.intToString(settings.aec)+") "+aecstring);

			// Only an empty aecType yields ",," with length 2, which means auto.
			if(aecstring.length()<3) {
				autoaec=1;
			}
			if(aecstring.indexOf(",-1,")>=0) {
				autoaec=1;
			}
			if(aecstring.indexOf(",auto,")>=0) {
				autoaec=1;
			}
			if(aecstring.indexOf(",0,")>=0) {
				noaec=1;
			}
			if(aecstring.indexOf(",none,")>=0) {
				noaec=1;
			}

			if(aecstring.indexOf(",1,")>=0) {
				fullaec=1;
			}
			if(aecstring.indexOf(",software,")>=0) {
				fullaec=1;
			}
			if(aecstring.indexOf(",2,")>=0) {
				webaec=1;
			}
			if(aecstring.indexOf(",hardware,")>=0) {
				webaec=1;
			}
			if(aecstring.indexOf(",3,")>=0) {
				fastaec=1;
			}
			if(aecstring.indexOf(",fast,")>=0) {
				fastaec=1;
			}
			if(aecstring.indexOf(",4,")>=0) {
				naturalaec=1;
			}
			if(aecstring.indexOf(",volume,")>=0) {
				naturalaec=1;
			}
			// A list with no recognised token falls back to auto.
			if(autoaec==0) {
				if(noaec==0) {
					if(fullaec==0) {
						if(webaec==0) {
							if(fastaec==0) {

								if(naturalaec==0) {
									autoaec=1;
								}
							}
						}
					}
				}
			}

			// Auto overrides every other token.
			if(autoaec==1) {
				noaec=0;
				fullaec=0;
				webaec=0;
				fastaec=0;
				naturalaec=0;
			}

			// "none" survives only when it is the sole token. For example, "none,fast" behaves as
			// "fast".
			if(noaec==1) {
				if(autoaec==1) {
					noaec=0;
				}
				else
				if(fullaec==1) {
					noaec=0;
				}
				else
				if(webaec==1) {
					noaec=0;
				}
				else
				if(fastaec==1) {
					noaec=0;
				}
				else
				if(naturalaec==1) {
					noaec=0;
				}

			}

			// The precedence is none, then software (2), then auto (1). A list with only hardware,
			// fast or volume leaves aecOriginal at 0.
			settings.aec=0;
			settings.aecOriginal=0;
			if(noaec==1) {
				settings.aecOriginal=0;
				settings.aec=0;
			}
			else
			if(fullaec==1) {
				settings.aecOriginal=2;
				settings.aec=2;
			}
			else
			if(autoaec==1) {
				settings.aecOriginal=1;
				settings.aec=1;
			}

			if(noaec==1) {
				settings.aecFast=0;
				settings.aecNative=0;
				settings.aecVolume=0;
			}
			else
			if(fastaec==1) {
				settings.aecFast=2;
			}
			else
			if(webaec==1) {
				settings.aecNative=2;
			}

			if(naturalaec==1) {
				settings.aecVolume=2;
			}

			// aecdecision records which rule chose the aec value
			int aecdecision;
			// The first matching rule wins. Only aecOriginal 1 (auto) reaches the levelOffset,
			// aecCalculated and performance rules. For example, with offset 0, aecCalculated 0,
			// agc 1, denoise 1 and a score of 1200, the result is aec 1 (decision 13). With agc 2
			// and a score of 900, the result is aec 1 (decision 11).
			if(settings.aecOriginal<1) {
				settings.aec=0;
				aecdecision=1;
			}
			else
			if(settings.aecOriginal>1) {
				settings.aec=1;
				aecdecision=2;
			}
			else
			if(settings.levelOffset>=0 && settings.aecCalculated==1) {
				settings.aec=0;
				aecdecision=3;
			}
			else
			if(settings.levelOffset<=0 && settings.aecCalculated==2) {
				settings.aec=1;
				aecdecision=4;
			}
			else
			if(settings.levelOffset<=-18) {
				settings.aec=1;
				aecdecision=5;
			}
			else
			if(settings.levelOffset>=18) {
				settings.aec=0;
				aecdecision=6;
			}
			else
			if(settings.aecCalculated==1) {
				settings.aec=0;
				aecdecision=7;
			}
			else
			if(settings.aecCalculated==2) {
				settings.aec=1;
				aecdecision=8;
			}
			else
			if(settings.levelOffset<=-9) {
				settings.aec=1;
				aecdecision=9;
			}
			else
			if(settings.levelOffset>=9) {
				settings.aec=0;
				aecdecision=10;
			}
			else
			if(settings.agc<=1 && settings.denoise<=1) {
				if(settings.performanceScore()>1150) {
					settings.aec=1;
					aecdecision=13;
				}
				else {
					settings.aec=0;
					aecdecision=14;
				}
			}
			else {
				if(settings.performanceScore()>850) {
					settings.aec=1;
					aecdecision=11;
				}
				else {
					settings.aec=0;
					aecdecision=12;
				}
			}

			int fastdecision;
			int nativedecision;
			// A stored aecFast or aecNative of 1 is resolved to 0 or 2 only in auto mode. Auto
			// mode also always clears aecVolume.
			if(autoaec==1) {
				if(settings.aecFast==1) {
					if(settings.aec==1 && settings.performanceScore()<1000) {
						settings.aecFast=0;
						fastdecision=1;
					}
					else
					if(settings.aec>1 && settings.performanceScore()<750) {
						settings.aecFast=0;
						fastdecision=2;
					}
					else
					if(settings.performanceScore()>750) {
						settings.aecFast=2;
						fastdecision=3;
					}
					else {
						settings.aecFast=0;
						fastdecision=4;
					}
				}
				else {
					fastdecision=0;
				}

				if(settings.aecNative==1) {
					if(settings.performanceScore()>550) {
						settings.aecNative=2;
						nativedecision=1;
					}
					else {
						settings.aecNative=0;
						nativedecision=2;
					}

				}
				else {
					nativedecision=3;
				}
				settings.aecVolume=0;

			}
			else {
				fastdecision=0;
				nativedecision=0;
			}

			// hardwareMedia 1 turns hardware processing off and 2 turns it on at level 1. Other
			// values keep the current setting.
			if(settings.hardwareMedia==1) {
				settings.denoiseHardware=0;
			}
			else
			if(settings.hardwareMedia==2) {
				settings.denoiseHardware=1;
			}

			if(settings.hardwareMedia==1) {
				settings.agcHardware=0;
			}
			else
			if(settings.hardwareMedia==2) {
				settings.agcHardware=1;
			}

			// denoise is the remapped value here. Above 2 gives level 2 and above 1 gives level 1.
			// Exactly 1 picks a level from performanceScore, with higher thresholds (1350/1600)
			// when aec is off, agc is at most 1 and aecOriginal is at most 1.
			if(settings.denoise<1) {
				settings.denoiseLevel=0;
				settings.denoiseHardware=0;
			}
			else
			if(settings.denoise>2) {
				settings.denoiseLevel=2;
				// With hardwareMedia 1, hardware stays off even at the highest level.
				if(settings.hardwareMedia!=1) {
					settings.denoiseHardware=2;
				}
			}
			else
			if(settings.denoise>1) {
				settings.denoiseLevel=1;
				if(settings.hardwareMedia!=1) {
					settings.denoiseHardware=1;
				}
			}
			else
			if(settings.aec<=0 && settings.agc<=1 && settings.aecOriginal<=1) {
				if(settings.performanceScore()>1600) {
					settings.denoiseLevel=2;
				}
				else
				if(settings.performanceScore()>1350) {
					settings.denoiseLevel=1;
				}
				else {
					settings.denoiseLevel=0;
				}
			}
			else {
				if(settings.performanceScore()>1450) {
					settings.denoiseLevel=2;
				}
				else
				if(settings.performanceScore()>1250) {
					settings.denoiseLevel=1;
				}
				else {
					settings.denoiseLevel=0;
				}
			}

			int agcdecision;
			// Same ladder as denoise. agc 1 picks the level from performanceScore, with a lower
			// bar for level 1 when aec is on (1100 instead of 1300).
			if(settings.agc<1) {
				settings.agcHardware=0;
				settings.agcLevel=0;
				agcdecision=1;
			}
			else
			if(settings.agc>2) {

				if(settings.hardwareMedia!=1) {
					settings.agcHardware=2;
				}

				settings.agcLevel=2;
				agcdecision=2;
			}
			else
			if(settings.agc>1) {
				if(settings.hardwareMedia!=1) {
					settings.agcHardware=1;
				}
				settings.agcLevel=1;
				agcdecision=3;
			}
			else
			if(settings.aec>0) {

				if(settings.denoiseLevel>1 && settings.performanceScore()>1400) {
					settings.agcLevel=2;
				}
				if(settings.performanceScore()>1550) {
					settings.agcLevel=2;
					agcdecision=6;
				}
				else
				if(settings.performanceScore()>1100) {
					settings.agcLevel=1;
					agcdecision=7;
				}
				else {
					settings.agcLevel=0;
					agcdecision=8;
				}
			}
			else {

				if(settings.performanceScore()>1550) {
					settings.agcLevel=2;
					agcdecision=9;
				}
				else
				if(settings.performanceScore()>1300) {
					settings.agcLevel=1;
					agcdecision=10;
				}
				else {
					settings.agcLevel=0;
					agcdecision=11;
				}
			}

			this.account.log(5, "EVENT, autovalues aec "+AppConfig.intToString(settings.aec)+", aecfast: "+AppConfig.intToString(settings.aecFast)+", aecvol: "+AppConfig.intToString(settings.aecVolume)+", aecnative: "+AppConfig.intToString(settings.aecNative)+", agc: "+AppConfig.intToString(settings.agcLevel)+" ("+AppConfig.intToString(settings.agc)+"), denoise: "+AppConfig.intToString(settings.denoiseLevel)+", plc: "+AppConfig.boolToString(settings.plcEnabled)+" (aecorigval: "+aecorigval+ "/"+AppConfig.intToString(settings.aecOriginal)+ ", str: "+settings.aecType+", aeccalc: "+AppConfig.intToString(settings.aecCalculated)+", hwmedia: "+AppConfig.intToString(settings.hardwareMedia)+", aecdecision: "+AppConfig.intToString(aecdecision)+"/"+AppConfig.intToString(fastdecision)+"/"+AppConfig.intToString(nativedecision)+"/"+AppConfig.intToString(agcdecision)+", "+(autoaec==1?": auto":": notauto")+") ");

		}
		catch(Throwable e) {
		}
		// A failure anywhere above leaves the settings assigned so far in place and skips the
		// summary log. The steps below still run.
		try {

			// Each forced value overrides only when it is non-empty. A null here throws, which
			// skips the remaining overrides.
			if (AppConfig.forcedPrimarySetting.length()>0) {
				this.account.primarySetting = AppConfig.forcedPrimarySetting;
			}
			if (AppConfig.forcedSecondarySetting.length()>0) {
				this.account.secondarySetting = AppConfig.forcedSecondarySetting;
			}
			if (AppConfig.forcedTertiarySetting.length()>0) {
				this.account.tertiarySetting = AppConfig.forcedTertiarySetting;
			}
			if (AppConfig.forcedQuaternarySetting.length()>0) {
				this.account.quaternarySetting = AppConfig.forcedQuaternarySetting;
			}

		}
		catch(Throwable e) {
		}

		try {

			// restrict codecs and features by edition level
			if(AppConfig.editionLevel<40) {
				settings.g729Codec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.speexWbCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.speexUwbCodec=0;
			}
			if(AppConfig.editionLevel<=20) {
				settings.speexCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.opusWbCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.opusUwbCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.opusSwbCodec=0;
			}
			if(AppConfig.editionLevel<=20) {
				settings.opusCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.g7221Codec = 0;
				settings.g7221UwbCodec = 0;
			}
			if(AppConfig.editionLevel<=20) {
				settings.gsmCodec=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.premiumFeature=false;
			}
			if(AppConfig.editionLevel<40) {
				settings.ilbcCodec=0;
			}
			// Because ilbc is already zeroed below 40, this effectively applies to levels 40–49.
			// ilbc is kept when licenseMode is 3, platformMode is 4, the brand is one of the two
			// listed, or isIlbcAllowed() is true.
			if(AppConfig.editionLevel<50) {

				if(settings.ilbcCodec>0) {
					if(AppConfig.licenseMode!=3) {

						if(AppConfig.platformMode!=4) {

							if(AppConfig.brandName.equalsIgnoreCase("sampledroid")!=true) {
								if(AppConfig.brandName.equalsIgnoreCase("samplephone")!=true) {
									if(settings.isIlbcAllowed()!=true) {
										settings.ilbcCodec=0;
									}
								}
							}
						}
					}
				}
			}
			if(AppConfig.editionLevel<=20) {
				settings.proOption=0;
			}
			if(AppConfig.editionLevel<40) {
				settings.proFeature=false;
			}

			//sort priority
			settings.speexPriority =settings.speexCodec;
			settings.speexWbPriority =settings.speexWbCodec;
			settings.speexUwbPriority =settings.speexUwbCodec;
			settings.opusPriority =settings.opusCodec;
			settings.opusWbPriority =settings.opusWbCodec;
			settings.opusUwbPriority =settings.opusUwbCodec;
			settings.opusSwbPriority =settings.opusSwbCodec;

			// codec could not be loaded
			if(settings.g729LoadState==3) {
				if(settings.loadRetries>=3) {
					if((settings.loadStatus()==1) || (settings.loadStatus()==0)) {
						this.account.log(3, "WARNING,disabling codec because cannot load");
					}
				}
				settings.g729Codec=0;
			}
			if(settings.gsmLoadState==3) {
				settings.gsmCodec=0;
			}

			// back off codecs that caused high cpu load on the previous encode
			if(codecisok==true) {
				if(settings.g729Codec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-107), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.g729Codec=1;
							this.account.log(3, "WARNING,disabling codecG729 because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecG729 encode", 401);
						}
					}
				}
				if(settings.ilbcCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-108), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.ilbcCodec=1;
							this.account.log(3, "WARNING,disabling codecILBC because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecILBC encode", 402);
						}
					}
				}
				if(settings.speexCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-103), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.speexCodec=1;
							settings.speexPriority=1;
							this.account.log(3, "WARNING,disabling codecSPEEX because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecSPEEX encode", 403);
						}
					}
				}

				if(settings.speexWbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-104), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.speexWbCodec=1;
							settings.speexWbPriority=1;
							this.account.log(3, "WARNING,disabling codecSPEEXWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecSPEEXWB encode", 404);
						}
					}
				}

				if(settings.speexUwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-105), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.speexUwbCodec=1;
							settings.speexUwbPriority=1;
							this.account.log(3, "WARNING,disabling codecSPEEXUWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecSPEEXUWB encode", 405);
						}
					}
				}

				if(settings.opusCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-109), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusCodec=1;
							settings.opusPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUS because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUS encode", 406);
						}
					}
				}

				if(settings.opusWbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1011), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusWbCodec=1;
							settings.opusWbPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUSWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUSWB encode", 407);
						}
					}
				}
				if(settings.opusUwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1013), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusUwbCodec=1;
							settings.opusUwbPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUSUWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUSUWB encode", 408);
						}
					}
				}

				if(settings.opusSwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1012), 0) == 2) {
						if(settings.disableOnHighLoad>0) {
							settings.opusSwbCodec=1;
							settings.opusSwbPriority=1;
							this.account.log(3, "WARNING,disabling codecOPUSSWB because previous high load on encode");
						}
						if(settings.reportHighLoad>0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecOPUSSWB encode", 409);
						}
					}
				}

				if(settings.g7221Codec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1014), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.g7221Codec=1;
							this.account.log(3, "WARNING,disabling codecG7221 because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecG7221 encode", 410);
						}
					}
				}
				if(settings.g7221UwbCodec>1) {
					if(settings.readIntParam("codecencodecputime"+AppConfig.intToString(-1015), 0) == 2) {
						if(settings.disableOnHighLoad > 0) {
							settings.g7221UwbCodec=1;
							this.account.log(3, "WARNING,disabling codecG7221UWB because previous high load on encode");
						}
						if(settings.reportHighLoad > 0) {
							settings.reportEvent("HIGHLOAD,high cpu load at previous codecG7221UWB encode", 410);
						}
					}
				}
			}

			// fall back to a basic codec when no other codec is enabled
			if(settings.ilbcCodec<2) {
				if((settings.alawCodec<2) &&
				(settings.ulawCodec<2) &&
				(settings.g729Codec<2) &&
				(settings.speexCodec<2) &&
				(settings.gsmCodec<2) &&
				(settings.speexWbCodec<2) &&

				(settings.speexUwbCodec<2) &&
				(settings.opusCodec<2) &&

				(settings.opusWbCodec<2) &&
				(settings.opusUwbCodec<2) &&
				(settings.opusSwbCodec<2) &&
				(settings.g7221Codec<2) &&
				(settings.g7221UwbCodec<2)) {
					settings.ulawCodec=2;
					if(settings.alawCodec<1) {
						settings.alawCodec=1;
					}
				}
			}

		}
		catch(Throwable e) {
			settings.logError(3, "init 0002", e);

		}

		// Commit runs even if the blocks above failed partway.
		if( settings.commitOnLoad) {
			this.account.commit();
		}

	}

}
