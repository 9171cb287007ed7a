window.gameMain = true;
